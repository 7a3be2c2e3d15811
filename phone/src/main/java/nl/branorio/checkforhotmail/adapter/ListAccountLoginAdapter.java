/*
 * Lists logged-in accounts, one row per AccountItem showing the name, the email and a text avatar.
 * The adapter only supplies the row layout and a ViewHolder, and the holder fills the views in
 * bindData after the base class has done its own binding.
 */
package nl.branorio.checkforhotmail.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.BindView;

import com.alphamailapps.connectmailforoutlook.R;

import nl.branorio.checkforhotmail.common.base.adapter.BaseRecyclerViewAdapter;
import nl.branorio.checkforhotmail.common.base.adapter.BaseRecyclerHolder;
import nl.branorio.checkforhotmail.data.model.item.AccountItem;
import nl.branorio.checkforhotmail.util.EventColors;

public class ListAccountLoginAdapter extends BaseRecyclerViewAdapter<AccountItem, BaseRecyclerHolder<AccountItem>> {

    @Override
    protected int itemLayout() {
        return R.layout.item_account_login;
    }

    @Override
    protected BaseRecyclerHolder getViewHolder(View view) {
        return newViewHolder(view);
    }

    protected ViewHolder newViewHolder(View view) {
        return new ViewHolder(view);
    }

    static class ViewHolder extends BaseRecyclerHolder<AccountItem> {

        @BindView(R.id.txtName)
        TextView txtName;

        @BindView(R.id.txtEmail)
        TextView txtEmail;

        @BindView(R.id.imgAvatar)
        TextView imgAvatar;

        ViewHolder(View view) {
            super(view);
        }

        @Override
        public void bindData(AccountItem item, int position) {
            super.bindData(item, position);
            txtName.setText(item.getName());
            txtEmail.setText(item.getEmail());

            // The avatar is a TextView. Its text is the initials EventColors derives from the
            // name, and its background is the resource EventColors returns for the email, so the
            // name and the email each drive a different part of the badge.
            String strAccountName = item.getName();
            String email = item.getEmail();
            String initials = EventColors.getInitials(strAccountName);
            imgAvatar.setText(initials);

            int resId = EventColors.getAvatarBackground(email);
            imgAvatar.setBackgroundResource(resId);
        }
    }

}
