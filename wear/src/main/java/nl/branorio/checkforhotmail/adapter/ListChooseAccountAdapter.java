/*
 * Shows account items in a list, each as a text row with the account's email and a background that
 * marks whether it is selected. The base adapter gets the row layout from itemLayout and makes
 * holders through getViewHolder. A tap on the row is passed on as ACTION_CHOOSE_ITEM when a
 * listener is set.
 */
package nl.branorio.checkforhotmail.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import nl.branorio.checkforhotmail.R;
import nl.branorio.checkforhotmail.common.base.adapter.BaseRecyclerHolder;
import nl.branorio.checkforhotmail.common.base.adapter.BaseRecyclerViewAdapter;
import nl.branorio.checkforhotmail.data.AccountItem;

public class ListChooseAccountAdapter extends BaseRecyclerViewAdapter<AccountItem, ListChooseAccountAdapter.ViewHolder> {
    /**
     * Action code that tells the listener a row was picked; each of the three adapters here uses a
     * different value.
     */
    public static final int ACTION_CHOOSE_ITEM = 50001;

    @Override
    protected int itemLayout() {
        return R.layout.item_choose_account;
    }

    @Override
    protected ViewHolder getViewHolder(View view) {
        return new ViewHolder(view);
    }

    public class ViewHolder extends BaseRecyclerHolder<AccountItem> {
        @BindView(R.id.tv_content)
        TextView tvContent;

        public ViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void bindData(AccountItem data, int position) {
            super.bindData(data, position);
            tvContent.setText(data.getEmail());
            tvContent.setBackgroundResource((data.isSelected()) ? R.drawable.bg_selected
                    : R.drawable.bg_noselect);
        }

        @OnClick(R.id.tv_content)
        public void actionChooseItem() {
            if (listener != null) {
                invokeAction(ACTION_CHOOSE_ITEM);
            }
        }
    }
}
