/*
 * Lists snooze choices as rows that show a text and a radio icon, checked for the selected item
 * and unchecked otherwise. The base adapter takes the item_snooze layout from itemLayout and
 * holders from getViewHolder. Tapping the text reports ACTION_CHOOSE_ITEM to the listener if one
 * is set.
 */
package nl.branorio.checkforhotmail.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import nl.branorio.checkforhotmail.R;
import nl.branorio.checkforhotmail.common.base.adapter.BaseRecyclerHolder;
import nl.branorio.checkforhotmail.common.base.adapter.BaseRecyclerViewAdapter;
import nl.branorio.checkforhotmail.data.SnoozeItem;

public class ListSnoozeAdapter extends BaseRecyclerViewAdapter<SnoozeItem, ListSnoozeAdapter.ViewHolder> {
    public static final int ACTION_CHOOSE_ITEM = 40001;

    @Override
    protected int itemLayout() {
        return R.layout.item_snooze;
    }

    @Override
    protected ViewHolder getViewHolder(View view) {
        return new ViewHolder(view);
    }

    public class ViewHolder extends BaseRecyclerHolder<SnoozeItem> {
        @BindView(R.id.tv_content)
        TextView tvContent;
        @BindView(R.id.iv_choose)
        ImageView ivChoose;

        public ViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void bindData(SnoozeItem data, int position) {
            super.bindData(data, position);
            tvContent.setText(data.getContent());
            // Selection changes only the icon, not the row background: a selected item shows
            // ic_radio_check and every other row shows ic_radio.
            ivChoose.setImageResource((data.isSelected()) ? R.drawable.ic_radio_check
                    : R.drawable.ic_radio);
        }

        @OnClick(R.id.tv_content)
        public void actionChooseItem() {
            if (listener != null) {
                invokeAction(ACTION_CHOOSE_ITEM);
            }
        }
    }
}
