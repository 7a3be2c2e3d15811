/*
 * Shows recent files grouped by account, one FileGroup per row. Each row is headed by the
 * account's email and lists up to three of its files inline. AccountItem and AccountStorageItem
 * groups differ in their icon and in how a null or empty file list is shown. Taps on files, the
 * see-more row and popup menu entries go to the adapter's listener through invokeAction with
 * numeric codes, some with the item and the row position. readOnly and offlineFlag are copied into
 * each holder when it is created, so the setters must run before rows are built to affect them.
 */
package nl.branorio.checkforhotmail.adapter;

import android.graphics.drawable.Drawable;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alphamailapps.connectmailforoutlook.R;

import nl.branorio.checkforhotmail.common.base.adapter.BaseRecyclerViewAdapter;
import nl.branorio.checkforhotmail.common.base.adapter.BaseRecyclerHolder;
import nl.branorio.checkforhotmail.common.base.data.BaseItem;
import nl.branorio.checkforhotmail.data.model.item.AccountItem;
import nl.branorio.checkforhotmail.data.model.item.AccountStorageItem;
import nl.branorio.checkforhotmail.data.model.item.AttachmentItem;
import nl.branorio.checkforhotmail.data.model.item.ViewAllFilesItem;
import nl.branorio.checkforhotmail.module.file.model.FileGroup;
import nl.branorio.checkforhotmail.util.AnalyticsUtils;
import nl.branorio.checkforhotmail.util.DateUtils2;
import nl.branorio.checkforhotmail.util.EventColors;
import nl.branorio.checkforhotmail.util.FileUtils;
import nl.branorio.checkforhotmail.util.ThemeUtils;

public class RecentFileAdapter extends BaseRecyclerViewAdapter<FileGroup, BaseRecyclerHolder<FileGroup>> {

    /**
     * When true, file rows hide their more-action button, and a tap on a file reports 10006
     * instead of 10004.
     */
    private boolean readOnly;
    /**
     * Zero hides the make-offline entry of the popup menu; any other value shows it.
     */
    private int offlineFlag;

    @Override
    protected BaseRecyclerHolder getViewHolder(View view) {
        return createViewHolder(view);
    }

    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }

    public void setOfflineFlag(int offlineFlag) {
        this.offlineFlag = offlineFlag;
    }

    @Override
    protected int itemLayout() {
        return R.layout.item_recent_file_account;
    }

    protected ViewHolder createViewHolder(View view) {
        // The holder snapshots both flags here, so a later setReadOnly or setOfflineFlag reaches
        // only holders created after it.
        return new ViewHolder(view, offlineFlag, readOnly);
    }

    public class ViewHolder extends BaseRecyclerHolder<FileGroup> {
        @BindView(R.id.iv_icon_style_account) ImageView ivIconStyleAccount;
        @BindView(R.id.tv_email_account) TextView tvEmailAccount;
        @BindView(R.id.progressBar) View progressBar;

        @BindView(R.id.ll_recent_files) LinearLayout llRecentFiles;
        @BindView(R.id.ll_see_more) View llSeeMore;
        @BindView(R.id.tv_no_file) View tvNoFile;
        private boolean readOnly;
        private int offlineFlag;

        @OnClick(R.id.ll_see_more)
        public void seeMore() {
            // Reports action 10001 with no item attached, and only when a listener is set.
            if (listener != null) {
                invokeAction(10001);
            }
        }

        public ViewHolder(View view, int offlineFlag, boolean readOnly) {
            super(view);
            this.readOnly = readOnly;
            this.offlineFlag = offlineFlag;
        }

        @SuppressWarnings("unchecked")
        @Override
        public void bindData(FileGroup data, int position) {
            super.bindData(data, position);
            // Rows are recycled, so file views left from the previous group are removed before new
            // ones are added.
            llRecentFiles.removeAllViews();
            // Only these two item types are handled. Any other type leaves the header, spinner and
            // labels as the recycled row last had them, with an empty file container.
            if (data.getItem() instanceof AccountItem) {
                AccountItem account = (AccountItem) data.getItem();
                ivIconStyleAccount.setBackgroundResource(R.drawable.ic_attach_gray);
                tvEmailAccount.setText(account.getEmail());
                progressBar.setVisibility(View.GONE);
                // An AccountItem group never shows the spinner. Its file list must be non-null
                // here, because isEmpty is called on it directly.
                if (data.getFiles().isEmpty()) {
                    tvNoFile.setVisibility(View.VISIBLE);
                    llSeeMore.setVisibility(View.GONE);
                } else {
                    tvNoFile.setVisibility(View.GONE);
                    llSeeMore.setVisibility(View.VISIBLE);
                    bindFiles(data);
                }
            } else if (data.getItem() instanceof AccountStorageItem) {
                AccountStorageItem account = (AccountStorageItem) data.getItem();
                ivIconStyleAccount.setBackgroundResource(R.drawable.ic_onedrive);
                tvEmailAccount.setText(account.getEmail());
                // For a storage account, a null list means the files are not loaded yet and the
                // spinner shows. An empty list shows the no-file label, and otherwise the files
                // are listed.
                if (data.getFiles() == null) {
                    tvNoFile.setVisibility(View.GONE);
                    progressBar.setVisibility(View.VISIBLE);
                } else if (data.getFiles().size() == 0) {
                    tvNoFile.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);
                } else {
                    tvNoFile.setVisibility(View.GONE);
                    progressBar.setVisibility(View.GONE);
                    bindFiles(data);
                }
            }
        }

        /**
         * Every element must be a BaseItem, or the cast throws ClassCastException.
         */
        private void bindFiles(FileGroup data) {
            int i = 0;
            // Show at most three recent files
            for (Object file : data.getFiles()) {
                View view = createFileView(
                        LayoutInflater.from(context), llRecentFiles, (BaseItem) file);
                // The lambda captures this loop's file, so each row reports its own item.
                view.setOnClickListener(v -> onFileClick(file, v));
                llRecentFiles.addView(view);
                i++;
                // The check follows the add. With 2 files the loop ends on its own after two rows;
                // with 5 it breaks once the third row is in.
                if (i == 3) {
                    break;
                }
            }
        }

        /**
         * Reports 10006 in read-only mode and 10004 otherwise, in both cases with the tapped file
         * as the payload.
         */
        private void onFileClick(Object file, View v) {
            if (listener != null) {
                invokeAction(readOnly
                        ? 10006
                        : 10004, (BaseItem) file
                );
            }
        }

        /**
         * Inflates one file row without attaching it, since bindFiles adds it. The row is filled
         * according to whether the item is an attachment or a ViewAllFilesItem. Its more-action
         * button opens the popup menu. An item of any other BaseItem type gets only the button
         * visibility and the menu handler, with no text filled in.
         */
        public View createFileView(LayoutInflater inflater, ViewGroup parent, BaseItem item) {
            View view = inflater.inflate(R.layout.item_file_files, parent, false);
            ImageView ivIcon = ButterKnife.findById(view, R.id.iv_icon);
            TextView tvFileName = ButterKnife.findById(view, R.id.tv_file_name);
            TextView tvSize = ButterKnife.findById(view, R.id.tv_size);
            TextView tvDate = ButterKnife.findById(view, R.id.tv_date);
            TextView tvOffline = ButterKnife.findById(view, R.id.tv_available_offline);
            View pointOffline = ButterKnife.findById(view, R.id.iv_point_offline);
            View ivMoreAction = ButterKnife.findById(view, R.id.iv_more_action);
            TextView tvSenderFile = ButterKnife.findById(view, R.id.tv_sender_file);
            View pointSender = ButterKnife.findById(view, R.id.iv_point_sender);

            // Read-only rows hide the button, so their menu cannot be opened.
            ivMoreAction.setVisibility(readOnly ? View.GONE : View.VISIBLE);
            boolean isAttachment = item instanceof AttachmentItem;
            if (isAttachment) {
                bindAttachment(((AttachmentItem) item), ivIcon, tvFileName, tvSize, tvDate, tvSenderFile);
            } else if (item instanceof ViewAllFilesItem) {
                bindViewAllFile(((ViewAllFilesItem) item), ivIcon, tvFileName, tvSize, tvDate);
                // The offline label and its dot appear together, and only for files marked
                // offline. The sender views are hidden for this type; attachments fill them in
                // bindAttachment.
                tvOffline.setVisibility(((ViewAllFilesItem) item).isOffline ? View.VISIBLE : View.GONE);
                pointOffline.setVisibility(((ViewAllFilesItem) item).isOffline ? View.VISIBLE : View.GONE);
                tvSenderFile.setVisibility(View.GONE);
                pointSender.setVisibility(View.GONE);
            }

            // isAttachment is captured so that the menu can hide delete for attachments.
            ivMoreAction.setOnClickListener(v -> showMoreMenu(item, isAttachment, v));

            return view;
        }

        final void showMoreMenu(BaseItem item, boolean isAttachment, View v) {
            buildMoreMenu(item, isAttachment, v);
        }

        /**
         * A new PopupMenu is built on each tap, anchored to the tapped button. A click on any of
         * its entries goes to dispatchMenuAction with the row's item.
         */
        private void buildMoreMenu(BaseItem item, boolean isAttachment, View v) {
            PopupMenu popupMenu = new PopupMenu(context, v);
            popupMenu.setOnMenuItemClickListener(menuItem -> onMenuItemClick(item, menuItem));
            MenuInflater inflater = popupMenu.getMenuInflater();
            inflater.inflate(R.menu.menu_recent_file_more_action, popupMenu.getMenu());
            Menu menu = popupMenu.getMenu();
            MenuItem mnuMakeOffline = menu.findItem(R.id.actionMakeOffline);
            // For a ViewAllFilesItem, the title and icon follow its current state. An offline file
            // offers to disable offline with the theme's un-sync icon, and any other file offers
            // to make it offline with the sync icon.
            mnuMakeOffline.setVisible(offlineFlag != 0);
            if (item instanceof ViewAllFilesItem) {
                mnuMakeOffline.setTitle(EventColors.getTitle(((ViewAllFilesItem) item).isOffline ? R.string.text_disable_offline : R.string.text_make_offline));
                Drawable drawable = ThemeUtils.getThemeDrawable(context, R.attr.ic_un_sync);
                mnuMakeOffline.setIcon(!((ViewAllFilesItem) item).isOffline ? AnalyticsUtils.getDrawable(R.drawable.ic_sync) : drawable);
            }
            // Delete is offered for every item that is not an attachment.
            menu.findItem(R.id.actionDelete).setVisible(!isAttachment);
            AnalyticsUtils.trackMenu(popupMenu);
            popupMenu.show();
        }

        private boolean onMenuItemClick(BaseItem item, MenuItem menuItem) {
            dispatchMenuAction(menuItem, item);
            // Returning true marks every menu click as handled, including ids that
            // dispatchMenuAction ignores.
            return true;
        }

        private void bindViewAllFile(ViewAllFilesItem item, ImageView ivIcon, TextView tvFileName, TextView tvSize, TextView tvDate) {
            tvFileName.setText(item.name);
            tvSize.setText(FileUtils.formatSize(item.size));
            String dateFormat;
            // lastModifiedDate goes to formatDate unchanged but is multiplied by 1000 for the day
            // checks, which take milliseconds. A value of 1700000000 is therefore checked as
            // 1700000000000.
            dateFormat = DateUtils2.formatDate(item.lastModifiedDate, DateUtils2.getDateFormat(context));
            // The three day checks run in turn and add at most one prefix, giving a label such as
            // the today text, a comma, then the formatted date.
            if (DateUtils2.isYesterday(item.lastModifiedDate * 1000L)) {
                dateFormat = context.getString(R.string.text_yesterday) + ", " + dateFormat;
            } else if (DateUtils.isToday(item.lastModifiedDate * 1000L)) {
                dateFormat = context.getString(R.string.text_today) + ", " + dateFormat;
            } else if (DateUtils2.isTomorrow(item.lastModifiedDate * 1000L)) {
                dateFormat = context.getString(R.string.text_tomorrow) + ", " + dateFormat;
            }
            tvDate.setText(dateFormat);
            if (item.contentType != null) {
                ivIcon.setImageResource(FileUtils.getIconForContentType(item.contentType));
            } else {
                // Without a content type, the icon comes from the text after the last dot. For
                // example, report.final.pdf gives pdf. A name with no dot passes the whole name as
                // the extension.
                String[] nameParts = item.name.split("\\.");
                String extension = nameParts[nameParts.length - 1];
                ivIcon.setImageResource(FileUtils.getIconForExtension(extension));
            }
        }

        /**
         * Uses the same date labelling as bindViewAllFile, based on receivedDate. The icon always
         * comes from contentType, and the sender label is shown and filled.
         */
        private void bindAttachment(AttachmentItem item, ImageView ivIcon, TextView tvFileName, TextView tvSize, TextView tvDate, TextView tvSenderFile) {
            String dateFormat;
            ivIcon.setImageResource(FileUtils.getIconForContentType(item.contentType));
            tvFileName.setText(item.name);
            tvSize.setText(FileUtils.formatSize(item.size));
            dateFormat = DateUtils2.formatDate(item.receivedDate, DateUtils2.getDateFormat(context));
            if (DateUtils2.isYesterday(item.receivedDate * 1000L)) {
                dateFormat = context.getString(R.string.text_yesterday) + ", " + dateFormat;
            } else if (DateUtils.isToday(item.receivedDate * 1000L)) {
                dateFormat = context.getString(R.string.text_today) + ", " + dateFormat;
            } else if (DateUtils2.isTomorrow(item.receivedDate * 1000L)) {
                dateFormat = context.getString(R.string.text_tomorrow) + ", " + dateFormat;
            }
            tvDate.setText(dateFormat);
            tvSenderFile.setVisibility(View.VISIBLE);
            tvSenderFile.setText(item.sender);
        }

        /**
         * Download reports only the item (10002). Make-offline (10003) and delete (10005) also
         * pass the holder's position. Without a listener, or for any other menu id, nothing is
         * reported.
         */
        public void dispatchMenuAction(MenuItem menuItem, BaseItem object) {
            if (listener != null) {
                switch (menuItem.getItemId()) {
                    case R.id.actionDownload:
                        invokeAction(10002, object);
                        break;
                    case R.id.actionMakeOffline:
                        invokeAction(10003, object, position);
                        break;
                    case R.id.actionDelete:
                        invokeAction(10005, object, position);
                        break;
                }
            }
        }
    }
}
