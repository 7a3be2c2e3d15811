/*
 * Lists saved quick-reply texts, one row per item, with bindData putting the item's text into the
 * row. Clicks on the delete icon or on the row body reach action through the generated binding.
 * action reports them to the adapter's listener as numeric action codes.
 */
package nl.branorio.checkforhotmail.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.alphamailapps.connectmailforoutlook.R;

import nl.branorio.checkforhotmail.common.base.adapter.BaseRecyclerViewAdapter;
import nl.branorio.checkforhotmail.common.base.adapter.BaseRecyclerHolder;
import nl.branorio.checkforhotmail.data.model.item.QuickReplyItem;

public class QuickReplyAdapter extends BaseRecyclerViewAdapter<QuickReplyItem, BaseRecyclerHolder<QuickReplyItem>> {
    @Override
    protected BaseRecyclerHolder getViewHolder(View view) {
        return createViewHolder(view);
    }

    @Override
    protected int itemLayout() {
        return R.layout.item_quick_reply;
    }

    protected ViewHolder createViewHolder(View view) {
        return new ViewHolder(view);
    }

    public class ViewHolder extends BaseRecyclerHolder<QuickReplyItem> {

        @BindView(R.id.tv_content)
        TextView tvContent;

        public ViewHolder(View view) {
            super(view);
        }

        @Override
        public void bindData(QuickReplyItem data, int position) {
            super.bindData(data, position);
            tvContent.setText(data.getData());
        }

        @OnClick({R.id.iv_delete, R.id.ll_view})
        public void action(View view) {
            // With no listener set, clicks are dropped. An id other than the two bound ones
            // matches no case and does nothing.
            if (listener != null) {
                switch (view.getId()) {
                    case R.id.iv_delete:
                        invokeAction(2101);
                        break;
                    case R.id.ll_view:
                        invokeAction(2102);
                        break;
                }
            }
        }
    }
}
