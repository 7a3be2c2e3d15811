/*
 * Generic single-layout RecyclerView adapter over a mutable list of BaseItem subclasses.
 * Subclasses supply itemLayout and getViewHolder. The adapter inflates the layout, hands each new
 * holder the shared listener and action row, and binds the item at each position through
 * getItemAt. The mutators change the list and then send the matching notify call, so the list and
 * the RecyclerView stay in step only if callers change items through these methods.
 */
package nl.branorio.checkforhotmail.common.base.adapter;

import android.support.annotation.LayoutRes;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import nl.branorio.checkforhotmail.common.base.data.BaseItem;
import nl.branorio.checkforhotmail.common.listener.OnEventControl;

public abstract class BaseRecyclerViewAdapter<T extends BaseItem, V extends BaseRecyclerHolder>
        extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public static final int TYPE_HEADER = 0;
    public static final int TYPE_ITEM = 1;
    public static final int TYPE_FOOTER = 2;
    protected OnEventControl listener;
    protected List<T> items;
    protected int actionRow;

    public BaseRecyclerViewAdapter() {
        this.items = new ArrayList<>();
    }

    public BaseRecyclerViewAdapter(List<T> items) {
        // Keeps the caller's list itself, so outside changes to it reach the adapter without any
        // notify call.
        this.items = items;
    }

    /**
     * viewType does not affect which holder is built. The listener and action row are copied into
     * the holder here, so later setListener or setActionRow calls do not reach holders that
     * already exist. Inflating with attachToRoot false leaves attaching to RecyclerView.
     */
    protected RecyclerView.ViewHolder initialViewHolder(ViewGroup parent, int viewType) {
        V holder = getViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(
                        itemLayout(),
                        parent, false));
        holder.setListener(this.listener);
        holder.setActionRow(actionRow);
        return holder;

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return initialViewHolder(parent, viewType);
    }

    protected abstract V getViewHolder(View view);

    /**
     * getItemAt returns null for an out-of-range position, so bindData may receive a null item.
     */
    protected void bindDefaultViewHolder(V holder, int position) {
        T item = this.getItemAt(position);
        holder.bindData(item, position);
    }

    protected void bindDataViewHolder(RecyclerView.ViewHolder holderRecycle, int position) {
        // Unchecked cast; it holds because every holder comes from getViewHolder.
        V holder = (V) holderRecycle;
        bindDefaultViewHolder(holder, position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holderRecycle, int position) {
        bindDataViewHolder(holderRecycle, position);
    }

    @LayoutRes
    protected abstract int itemLayout();

    /**
     * By default a partial update does a full rebind; subclasses override this overload to apply
     * just the payload.
     */
    protected void bindPartialHolder(V holder, int position, Object payload) {
        bindDataViewHolder(holder, position);

    }

    /**
     * Casts the holder so the call resolves to the typed overload above, which subclasses can
     * override.
     */
    protected void bindPartialHolder(RecyclerView.ViewHolder holderRecycle, int position, Object payload) {
        V holder = (V) holderRecycle;
        bindPartialHolder(holder, position, payload);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holderRecycle, int position, List<Object> payloads) {
        // Only the first payload is passed on. A null or empty payload list falls back to a full
        // bind.
        if (payloads != null && !payloads.isEmpty()) {
            bindPartialHolder(holderRecycle, position, payloads.get(0));
        } else {
            onBindViewHolder(holderRecycle, position);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Replaces the contents: the list is cleared, the new items are added, and the whole list is
     * redrawn once.
     */
    public void addAllItems(List<T> data) {
        this.items.clear();
        addItems(data);
    }

    public void addItems(List<T> data) {
        // A null list throws NullPointerException from addAll before any notify call.
        this.items.addAll(data);
        notifyDataSetChanged();
    }

    public T removeItem(int index) {
        // Throws IndexOutOfBoundsException for an invalid index, unlike getItemAt, and then
        // nothing is notified.
        T res = this.items.remove(index);
        notifyItemRemoved(index);
        return res;
    }

    public void removeItem(T item) {
        // The index is taken before removal so the remove animation targets the row's old
        // position. An item that is not in the list is ignored without a notify call.
        int index = this.items.indexOf(item);
        if (index != -1) {
            this.items.remove(item);
            notifyItemRemoved(index);
        }
    }

    public void addItem(int index, T data) {
        this.items.add(index, data);
        notifyItemInserted(index);
    }

    public void clear() {
        this.items.clear();
        notifyDataSetChanged();
    }

    private boolean isValid(int index) {
        // For a list of 3 items, valid indexes are 0 to 2, so 3 or -1 fails this check.
        return index >= 0 && index < getItemCount();
    }

    public T getItemAt(int index) {
        T res;
        // Locks the list object itself, so it only excludes other code that synchronizes on the
        // same list. Any exception during the lookup gives null instead of propagating.
        synchronized (this.items) {
            try {
                res = isValid(index) ? this.items.get(index) : null;
            } catch (Exception e) {
                res = null;
            }
        }
        return res;
    }

    public List<T> getItems() {
        return items;
    }

    public int getTotalSize() {
        // Returns 0 for a null list, which getItemCount does not handle.
        return (items != null) ? items.size() : 0;
    }

    public void setListener(OnEventControl listener) {
        this.listener = listener;
    }

    public void setActionRow(int actionRow) {
        this.actionRow = actionRow;
    }

    /**
     * Replaces the item at index and redraws that row only.
     */
    public void updateItem(int index, T item) {
        // set only replaces an existing position; an index equal to or beyond the size throws
        // instead of appending.
        this.items.set(index, item);
        notifyItemChanged(index);
    }
}
