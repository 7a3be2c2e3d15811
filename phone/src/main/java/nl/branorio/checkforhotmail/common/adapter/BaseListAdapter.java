package nl.branorio.checkforhotmail.common.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import butterknife.ButterKnife;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for plain list views and popups (ListPopupWindow). Every row is inflated from one layout;
 * its holder is kept in the row's tag, so a recycled row is only bound again.
 */
public abstract class BaseListAdapter extends BaseAdapter {

    protected List items;
    private final int layoutId;

    public BaseListAdapter(List items, int layoutId) {
        this.items = items != null ? items : new ArrayList();
        this.layoutId = layoutId;
    }

    /**
     * Replaces the rows with the given list and redraws.
     */
    public void setData(List items) {
        this.items = items != null ? items : new ArrayList();
        notifyDataSetChanged();
    }

    protected abstract BaseListViewHolder createViewHolder(View view);

    protected abstract void bind(BaseListViewHolder holder, Object item, int position);

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BaseListViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
            holder = createViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (BaseListViewHolder) convertView.getTag();
        }
        bind(holder, getItem(position), position);
        return convertView;
    }

    /**
     * Holder of one row; the subclass's annotated views are bound in the constructor.
     */
    public static class BaseListViewHolder<T> {

        public BaseListViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }
}
