/*
 * Shows one row per account with a checkbox for email notifications. Each bind reads the current
 * setting for the account id from AccountUtil to set the box. Ticking or unticking the box is
 * recorded in the item's selected flag.
 */
package nl.branorio.checkforhotmail.adapter;

import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import butterknife.BindView;

import com.alphamailapps.connectmailforoutlook.R;

import nl.branorio.checkforhotmail.common.base.adapter.BaseRecyclerViewAdapter;
import nl.branorio.checkforhotmail.common.base.adapter.BaseRecyclerHolder;
import nl.branorio.checkforhotmail.module.setting.AccountListItem;
import nl.branorio.checkforhotmail.util.AccountUtil;

public class ListAccountNotifyAdapter extends BaseRecyclerViewAdapter<AccountListItem, BaseRecyclerHolder<AccountListItem>> {

    @Override
    protected int itemLayout() {
        return R.layout.item_account_notify;
    }

    @Override
    protected BaseRecyclerHolder getViewHolder(View view) {
        return newViewHolder(view);
    }

    protected ViewHolder newViewHolder(View view) {
        return new ViewHolder(view);
    }

    static class ViewHolder extends BaseRecyclerHolder<AccountListItem> {

        @BindView(R.id.txtEmail)
        TextView tvEmail;

        @BindView(R.id.cbEmail)
        CheckBox cbSelectEmail;

        ViewHolder(View view) {
            super(view);
        }

        @Override
        public void bindData(AccountListItem item, int position) {
            super.bindData(item, position);
            tvEmail.setText(item.getAccount().getEmail());

            boolean selected = AccountUtil.isEmailNotifyEnabled(item.getAccount().getId());
            // The old listener is removed before setChecked because a recycled row still holds a
            // lambda bound to its previous item. Without this, restoring the saved state would
            // change the selected flag of that earlier item.
            cbSelectEmail.setOnCheckedChangeListener(null);
            cbSelectEmail.setChecked(selected);
            cbSelectEmail.setOnCheckedChangeListener(
                    (button, isChecked) -> onCheckedChanged(item, button, isChecked));
        }

        /**
         * Ignores the button and copies isChecked straight into the item.
         */
        static void onCheckedChanged(AccountListItem item, CompoundButton cdChoose, boolean isChecked) {
            item.setSelected(isChecked);
        }
    }

}
