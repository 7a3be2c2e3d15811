/*
 * Base holder for one RecyclerView row. The constructor binds the row's annotated views with
 * ButterKnife and caches the row view and its context. bindData stores the item and adapter
 * position for later use. invokeAction forwards a control id, an item, the row view and a position
 * to the OnEventControl listener. BaseRecyclerViewAdapter sets that listener and the action row
 * once, when it creates each holder.
 */
package nl.branorio.checkforhotmail.common.base.adapter;

import android.content.Context;
import android.support.annotation.CallSuper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;

import nl.branorio.checkforhotmail.common.base.data.BaseItem;
import nl.branorio.checkforhotmail.common.listener.OnEventControl;

public abstract class BaseRecyclerHolder<T extends BaseItem> extends RecyclerView.ViewHolder {

    protected Context context;
    protected View view;
    protected OnEventControl listener;
    protected T data;
    /**
     * Set by the adapter at creation time; this class stores it for subclasses and getActionRow
     * and never reads it itself.
     */
    protected int actionRow;
    protected int position;

    public BaseRecyclerHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
        view = itemView;
        context = view.getContext();
    }

    @CallSuper
    public void bindData(T data, int position) {
        this.data = data;
        this.position = position;
    }

    /**
     * Delegates to the two-argument overload, so data and position are stored whichever overload
     * the adapter calls.
     */
    @CallSuper
    public void bindData(T data, int position, String event) {
        this.bindData(data, position);
    }

    @CallSuper
    public void bindData(T data, int position, String event, boolean selectItem) {
        this.bindData(data, position);
    }

    /**
     * Returns true only when a listener is set, so callers can tell whether the event was
     * delivered; the holder's stored item and position are sent.
     */
    protected boolean invokeAction(int action) {
        if (listener != null) {
            listener.onEventControl(action, this.data, this.view, position);
            return true;
        }
        return false;
    }

    /**
     * Sends a caller-chosen item, such as a nested item, but keeps the holder's stored position.
     */
    protected <R extends BaseItem> boolean invokeAction(int action, R data) {
        if (listener != null) {
            listener.onEventControl(action, data, this.view, position);
            return true;
        }
        return false;
    }

    /**
     * Overrides both the item and the position sent to the listener.
     */
    protected <R extends BaseItem> boolean invokeAction(int action, R data, int position) {
        if (listener != null) {
            listener.onEventControl(action, data, this.view, position);
            return true;
        }
        return false;
    }

    public void setListener(OnEventControl listener) {
        this.listener = listener;
    }

    public int getActionRow() {
        return actionRow;
    }

    public void setActionRow(int actionRow) {
        this.actionRow = actionRow;
    }

    public T getData() {
        return data;
    }
}
