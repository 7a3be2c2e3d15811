/*
 * Lists AccountListItem rows showing the account email, a color indicator and a radio button that
 * reflects isSelected(). A check change is passed to the base holder's invokeAction together with
 * the item, but only when a listener is set. The adapter keeps no selection state of its own;
 * whatever handles the action decides what becomes selected and rebinds the rows.
 */
package nl.branorio.checkforhotmail.adapter;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import butterknife.BindView;

import com.alphamailapps.connectmailforoutlook.R;

import nl.branorio.checkforhotmail.common.base.adapter.BaseRecyclerViewAdapter;
import nl.branorio.checkforhotmail.common.base.adapter.BaseRecyclerHolder;
import nl.branorio.checkforhotmail.data.model.item.AccountItem;
import nl.branorio.checkforhotmail.module.setting.AccountListItem;
import nl.branorio.checkforhotmail.util.EventColors;

public class ConfigWidgetEmailAdapter extends BaseRecyclerViewAdapter<AccountListItem, BaseRecyclerHolder<AccountListItem>> {

    @Override
    protected int itemLayout() {
        return R.layout.item_account_widget_email;
    }

    @Override
    protected BaseRecyclerHolder getViewHolder(View view) {
        return createViewHolder(view);
    }

    protected ViewHolder createViewHolder(View view) {
        return new ViewHolder(view);
    }

    static class ViewHolder extends BaseRecyclerHolder<AccountListItem> {

        @BindView(R.id.txtEmail)
        TextView tvEmail;

        @BindView(R.id.rbEmail)
        RadioButton rbSelectEmail;

        @BindView(R.id.accountIndicator)
        ImageView accountIndicator;

        ViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void bindData(AccountListItem item, int index) {
            super.bindData(item, index);
            AccountItem accountItem = item.getAccount();
            String email = accountItem.getEmail();

            String accountId = accountItem.getId();

            // The account whose id is unified_inbox_id gets no indicator; every other account
            // shows a background color taken from its email.
            if ("unified_inbox_id".equals(accountId)) {
                accountIndicator.setVisibility(View.GONE);
            } else {
                accountIndicator.setVisibility(View.VISIBLE);
                int color = EventColors.getColor(email);
                accountIndicator.setBackgroundColor(color);
            }

            tvEmail.setText(email);

            // Detaching first stops setChecked on a recycled holder from firing the previous
            // lambda, which captured the old row's item.
            rbSelectEmail.setOnCheckedChangeListener(null);
            rbSelectEmail.setChecked(item.isSelected());
            // Any change, checked or unchecked, reports this row's item.
            rbSelectEmail.setOnCheckedChangeListener((c, b) -> this.onAccountChecked(item, c, b));
        }

        /**
         * button and isChecked are not used. The item is sent with action code 12345, and only
         * when a listener is set.
         */
        private void onAccountChecked(AccountListItem item, CompoundButton button, boolean isChecked) {
            if (listener != null) {
                invokeAction(12345, item);
            }
        }
    }

}
