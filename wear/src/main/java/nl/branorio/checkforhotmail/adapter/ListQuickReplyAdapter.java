/*
 * Lists quick reply texts, one text row per QuickReplyItem, with the row's background showing
 * whether that reply is selected. Rows come from the item_quick_reply layout via itemLayout and
 * holders come from getViewHolder. A tap on a row reaches the listener as ACTION_CHOOSE_ITEM.
 */
package nl.branorio.checkforhotmail.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import nl.branorio.checkforhotmail.R;
import nl.branorio.checkforhotmail.common.base.adapter.BaseRecyclerHolder;
import nl.branorio.checkforhotmail.common.base.adapter.BaseRecyclerViewAdapter;
import nl.branorio.checkforhotmail.data.QuickReplyItem;

public class ListQuickReplyAdapter extends BaseRecyclerViewAdapter<QuickReplyItem, ListQuickReplyAdapter.ViewHolder> {
    public static final int ACTION_CHOOSE_ITEM = 30001;

    @Override
    protected int itemLayout() {
        return R.layout.item_quick_reply;
    }

    @Override
    protected ViewHolder getViewHolder(View view) {
        return new ViewHolder(view);
    }

    public class ViewHolder extends BaseRecyclerHolder<QuickReplyItem> {
        @BindView(R.id.tv_content)
        TextView tvContent;

        public ViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void bindData(QuickReplyItem data, int position) {
            super.bindData(data, position);
            tvContent.setText(data.getContent());
            // Both branches set the background because a recycled holder may still carry the
            // drawable of the item it showed before.
            if (data.isSelected()) {
                tvContent.setBackgroundResource(R.drawable.bg_selected);
            } else {
                tvContent.setBackgroundResource(R.drawable.bg_noselect);
            }
        }

        @OnClick(R.id.tv_content)
        public void actionChooseItem() {
            // With no listener set, taps are ignored.
            if (listener != null) {
                invokeAction(ACTION_CHOOSE_ITEM);
            }
        }
    }
}
