/*
 * Lists open-source license entries, one row per item showing its title and its license text.
 * Tapping a row shows or hides the license block. itemLayout names the row layout and
 * getViewHolder builds a holder for each row view. bindData fills both texts and installs the tap
 * handler.
 */
package nl.branorio.checkforhotmail.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.BindView;

import com.alphamailapps.connectmailforoutlook.R;

import nl.branorio.checkforhotmail.common.base.adapter.BaseRecyclerViewAdapter;
import nl.branorio.checkforhotmail.common.base.adapter.BaseRecyclerHolder;
import nl.branorio.checkforhotmail.module.setting.opensource.OpenSourceLicenseItem;

public class OpenSourceLicenseAdapter extends BaseRecyclerViewAdapter<OpenSourceLicenseItem, BaseRecyclerHolder<OpenSourceLicenseItem>> {

    @Override
    protected BaseRecyclerHolder getViewHolder(View view) {
        return createViewHolder(view);
    }

    @Override
    protected int itemLayout() {
        return R.layout.item_open_source;
    }

    protected ViewHolder createViewHolder(View view) {
        return new ViewHolder(view);
    }

    static class ViewHolder extends BaseRecyclerHolder<OpenSourceLicenseItem> {
        @BindView(R.id.llParent) View llParent;
        @BindView(R.id.txtTitle) TextView txtTitle;
        @BindView(R.id.txtLicense) TextView txtLicense;
        @BindView(R.id.hScrollLicense) View hScrollLicense;

        ViewHolder(View view) {
            super(view);
        }

        @Override
        public void bindData(OpenSourceLicenseItem item, int position) {
            super.bindData(item, position);
            txtTitle.setText(item.getTitle());
            txtLicense.setText(item.getLicense());
            // Holders are reused across items, so each bind replaces the listener set for the
            // row's previous item.
            llParent.setOnClickListener(v -> toggleLicenseVisibility(v));
        }

        /**
         * Only GONE counts as hidden: a tap on a GONE block shows it, and any other state,
         * INVISIBLE included, is set to GONE.
         */
        private void toggleLicenseVisibility(View v) {
            if (hScrollLicense.getVisibility() == View.GONE) {
                hScrollLicense.setVisibility(View.VISIBLE);
            } else {
                hScrollLicense.setVisibility(View.GONE);
            }
        }
    }
}
