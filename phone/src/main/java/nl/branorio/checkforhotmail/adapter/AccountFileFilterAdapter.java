/*
 * Shows one row per AccountFile with a color marker, the account email and a collapsible section
 * holding attachment and onedrive checkboxes. The base class receives the list, the layout from
 * itemLayout() and holders from getViewHolder(). bindData fills a row from its item, and
 * onCheckedChanged writes each checkbox change back into the holder's data. The AccountFile
 * objects in the list therefore carry the user's filter choices.
 */
package nl.branorio.checkforhotmail.adapter;

import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.alphamailapps.connectmailforoutlook.R;

import java.util.List;

import nl.branorio.checkforhotmail.common.base.adapter.BaseRecyclerViewAdapter;
import nl.branorio.checkforhotmail.common.base.adapter.BaseRecyclerHolder;
import nl.branorio.checkforhotmail.module.file.model.AccountFile;
import nl.branorio.checkforhotmail.util.EventColors;

public class AccountFileFilterAdapter extends BaseRecyclerViewAdapter<AccountFile, BaseRecyclerHolder<AccountFile>> {

    public AccountFileFilterAdapter(List<AccountFile> accountIdList) {
        super(accountIdList);
    }

    @Override
    protected int itemLayout() {
        return R.layout.item_account_file_filter;
    }

    @Override
    protected BaseRecyclerHolder getViewHolder(View view) {
        return createViewHolder(view);
    }

    /**
     * Overridable so a subclass can supply a different holder; getViewHolder delegates here.
     */
    protected ViewHolder createViewHolder(View view) {
        return new ViewHolder(view);
    }

    public class ViewHolder extends BaseRecyclerHolder<AccountFile> implements CompoundButton.OnCheckedChangeListener {
        @BindView(R.id.iv_account_color)
        ImageView ivAccountColor;

        @BindView(R.id.tv_account_email)
        TextView tvAccountEmail;

        @BindView(R.id.iv_expand)
        ImageView ivExpand;

        @BindView(R.id.ll_expand_view)
        View llExpandView;

        @BindView(R.id.ll_attachment)
        View llAttachemnt;

        @BindView(R.id.ll_onedrive)
        View llOnedrive;

        @BindView(R.id.cb_attachment)
        CheckBox cbAttachment;

        @BindView(R.id.cb_onedrive)
        CheckBox cbOnedrive;

        public ViewHolder(View view) {
            super(view);
        }

        @Override
        public void bindData(AccountFile account, int position) {
            super.bindData(account, position);

            // EventColors picks the marker from the email string, and the same string is shown as
            // the label.
            ivAccountColor.setImageResource(EventColors.getColorResource(account.getEmail()));
            tvAccountEmail.setText(account.getEmail());
            // Each option row appears only when the AccountFile reports that source. GONE also
            // removes the row's space from the layout.
            llAttachemnt.setVisibility(account.hasAttachment() ? View.VISIBLE : View.GONE);
            llOnedrive.setVisibility(account.hasOnedrive() ? View.VISIBLE : View.GONE);

            // The states come from the item, so a recycled row shows the choices stored for its
            // new AccountFile.
            cbAttachment.setChecked(account.isAttachmentChecked());
            cbOnedrive.setChecked(account.isOnedriveChecked());

            cbAttachment.setOnCheckedChangeListener(this);
            cbOnedrive.setOnCheckedChangeListener(this);
        }

        /**
         * Toggles the section. A GONE section opens and the arrow points up; any other visibility,
         * INVISIBLE included, closes it. The open state is held only by the view's visibility, not
         * by the AccountFile.
         */
        @OnClick(R.id.ll_expand)
        public void expand() {
            if (llExpandView.getVisibility() == View.GONE) {
                llExpandView.setVisibility(View.VISIBLE);
                ivExpand.setBackgroundResource(R.drawable.ic_arrow_up_grey_c7);
            } else {
                llExpandView.setVisibility(View.GONE);
                ivExpand.setBackgroundResource(R.drawable.ic_arrow_down_grey_c7);
            }
        }

        /**
         * Both checkboxes share this listener and are told apart by view id. Any other id changes
         * nothing.
         */
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            switch (buttonView.getId()) {
                case R.id.cb_attachment:
                    data.setAttachmentChecked(isChecked);
                    break;

                case R.id.cb_onedrive:
                    data.setOnedriveChecked(isChecked);
                    break;
            }

        }
    }
}
