/*
 * Lists files and folders in a RecyclerView, choosing a back row, a folder row or a file row for
 * each position. getItemViewType picks the kind, initialViewHolder builds the matching holder and
 * hands it the adapter's listener and action row, and bindDataViewHolder fills it from the item.
 * Row taps and popup-menu choices are reported as numeric action codes through invokeAction. Call
 * the setters before holders are created, because file holders copy sourceType and hideMoreAction
 * when they are built.
 */
package nl.branorio.checkforhotmail.adapter;

import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.alphamailapps.connectmailforoutlook.R;

import nl.branorio.checkforhotmail.common.base.adapter.BaseRecyclerViewAdapter;
import nl.branorio.checkforhotmail.common.base.adapter.BaseRecyclerHolder;
import nl.branorio.checkforhotmail.common.base.data.BaseItem;
import nl.branorio.checkforhotmail.data.model.item.ViewAllFilesItem;
import nl.branorio.checkforhotmail.util.AnalyticsUtils;
import nl.branorio.checkforhotmail.util.DateUtils2;
import nl.branorio.checkforhotmail.util.EventColors;
import nl.branorio.checkforhotmail.util.FileUtils;
import nl.branorio.checkforhotmail.util.ThemeUtils;

public class ViewAllFilesAdapter extends BaseRecyclerViewAdapter<ViewAllFilesItem, BaseRecyclerHolder<ViewAllFilesItem>> {
    /**
     * When true, file rows hide the more-action icon and a row tap sends 20007 instead of 20002.
     */
    private boolean hideMoreAction;
    /**
     * Only matters when sourceType is 11: then true keeps position 0 from becoming a back row.
     */
    private boolean hideBackItem;
    /**
     * Compared with 11 and 0 to decide the back row, the offline markers and which popup entries
     * are visible.
     */
    private int sourceType;

    public void setSourceType(int sourceType) {
        this.sourceType = sourceType;
    }

    public void setHideBackItem(boolean hideBackItem) {
        this.hideBackItem = hideBackItem;
    }

    public void setHideMoreAction(boolean hideMoreAction) {
        this.hideMoreAction = hideMoreAction;
    }

    @Override
    protected BaseRecyclerHolder getViewHolder(View view) {
        return createViewHolder(view);
    }

    @Override
    protected int itemLayout() {
        return R.layout.item_view_file;
    }

    protected FileViewHolder createViewHolder(View view) {
        return new FileViewHolder(view, sourceType, hideMoreAction);
    }

    // View types: 1001 = back to parent folder, 1002 = folder, 1003 = file
    @Override
    protected RecyclerView.ViewHolder initialViewHolder(ViewGroup parent, int viewType) {
        BaseRecyclerHolder holder = null;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        // getItemViewType returns only these three codes, so one branch matches for them. Any
        // other code yields null.
        if (viewType == 1001) {
            // Back and folder rows share FolderViewHolder; the boolean selects the back behaviour
            // alongside a different layout.
            holder = new FolderViewHolder(inflater.inflate(R.layout.item_back_folder, parent, false), true);
        } else if (viewType == 1002) {
            holder = new FolderViewHolder(inflater.inflate(R.layout.item_view_folder, parent, false), false);
        } else if (viewType == 1003) {
            holder = new FileViewHolder(inflater.inflate(R.layout.item_view_file, parent, false), sourceType, hideMoreAction);
        }

        if (holder != null) {
            // Without these, holders built here could not report clicks through invokeAction.
            holder.setListener(listener);
            holder.setActionRow(actionRow);
        }
        return holder;
    }

    @Override
    public int getItemViewType(int position) {
        // The back check runs first, so position 0 becomes a back row even if its item is a
        // folder. Example: with sourceType 11, hideBackItem false and items file, folder, file,
        // the types are 1001, 1002, 1003.
        return isBackItem(position) ? 1001 :
                isFolderItem(position) ? 1002 : 1003;
    }

    private boolean isBackItem(int position) {
        return sourceType == 11 && position == 0 && !hideBackItem;
    }

    private boolean isFolderItem(int position) {
        // TextUtils.equals treats a null contentType as not a folder, so such items become file
        // rows.
        return TextUtils.equals(((ViewAllFilesItem) getItemAt(position)).contentType, "folder");
    }

    @Override
    protected void bindDataViewHolder(RecyclerView.ViewHolder holder, int position) {
        ViewAllFilesItem item = (ViewAllFilesItem) getItemAt(position);

        // Back and folder rows both take the first branch; the back row is bound with the item at
        // position 0.
        if (holder instanceof FolderViewHolder) {
            FolderViewHolder h = (FolderViewHolder) holder;
            h.bindData(item, position);
        } else if (holder instanceof FileViewHolder) {
            FileViewHolder h = (FileViewHolder) holder;
            h.bindData(item, position);
        }
    }

    public class FolderViewHolder extends BaseRecyclerHolder<ViewAllFilesItem> {
        private boolean isBackButton;

        @BindView(R.id.txtName)
        TextView txtName;

        public FolderViewHolder(View itemView, boolean isBackButton) {
            super(itemView);
            this.isBackButton = isBackButton;
        }

        @Override
        public void bindData(ViewAllFilesItem item, int position) {
            super.bindData(item, position);
            // The back row shows a formatted string built from parentName; other folder rows show
            // the item's own name.
            txtName.setText(isBackButton ? itemView.getContext().getString(R.string.text_back_to_folder, item.parentName) : item.name);
            itemView.setOnClickListener(this::onItemClick);
        }

        private void onItemClick(View view) {
            // Back rows report 20006 and folder rows 20001; the listener is reset on each bind, so
            // reused rows report their current item.
            invokeAction(isBackButton ? 20006 : 20001);
        }
    }

    public class FileViewHolder extends BaseRecyclerHolder<ViewAllFilesItem> {
        @BindView(R.id.iv_icon)
        ImageView ivIcon;
        @BindView(R.id.tv_name)
        TextView tvName;
        @BindView(R.id.tv_size)
        TextView tvSize;
        @BindView(R.id.tv_date)
        TextView tvDate;
        @BindView(R.id.iv_point_offline)
        View ivPointOffline;
        @BindView(R.id.tv_available_offline)
        TextView tvAvailableOffline;
        @BindView(R.id.iv_more_action)
        ImageView ivMoreAction;
        @BindView(R.id.tv_sender_file)
        TextView tvSenderFile;
        @BindView(R.id.iv_point_sender)
        View ivPointSender;

        /**
         * These are the holder's own copies, taken at construction; the adapter's setters do not
         * update them.
         */
        private int sourceType;
        private boolean hideMoreAction;

        public FileViewHolder(View view, int sourceType, boolean hideMoreAction) {
            super(view);
            this.sourceType = sourceType;
            this.hideMoreAction = hideMoreAction;
        }

        @Override
        public void bindData(ViewAllFilesItem data, int position) {
            super.bindData(data, position);
            ivIcon.setImageResource(AnalyticsUtils.getIconForContentType(data.contentType));
            tvName.setText(data.name);
            tvSize.setText(FileUtils.formatFileSize(data.size));

            String timeDate = DateUtils2.formatTime(data.lastModifiedDate, DateUtils2.getTimeFormat(context));
            // The day checks take milliseconds, so lastModifiedDate is scaled by 1000. The L
            // suffix keeps the product in long, so 2,000,000,000 becomes 2,000,000,000,000 without
            // int overflow. Yesterday is tested before today and tomorrow; a match gives the day
            // word, a comma, then the time.
            if (DateUtils2.isYesterday(data.lastModifiedDate * 1000L)) {
                timeDate = context.getString(R.string.text_yesterday) + ", " + timeDate;
            } else if (android.text.format.DateUtils.isToday(data.lastModifiedDate * 1000L)) {
                timeDate = context.getString(R.string.text_today) + ", " + timeDate;
            } else if (DateUtils2.isTomorrow(data.lastModifiedDate * 1000L)) {
                timeDate = context.getString(R.string.text_tomorrow) + ", " + timeDate;
            }
            tvDate.setText(timeDate);
            // The offline text and dot appear together, and only for sourceType 11 with an offline
            // item.
            tvAvailableOffline.setVisibility(sourceType == 11 && data.isOffline ? View.VISIBLE : View.GONE);
            ivPointOffline.setVisibility(sourceType == 11 && data.isOffline ? View.VISIBLE : View.GONE);
            ivMoreAction.setVisibility(hideMoreAction ? View.GONE : View.VISIBLE);
            // Sender text is set only when present. When it is empty, the text and its dot are
            // both hidden, so stale text on a reused row stays invisible.
            tvSenderFile.setVisibility(TextUtils.isEmpty(data.sender) ? View.GONE : View.VISIBLE);

            if (!TextUtils.isEmpty(data.sender)) {
                ivPointSender.setVisibility(View.VISIBLE);
                tvSenderFile.setText(data.sender);
            } else {
                ivPointSender.setVisibility(View.GONE);
            }
        }

        @OnClick({R.id.iv_more_action, R.id.ll_file_parent})
        public void OnClick(View view) {
            int currentId = view.getId();
            switch (currentId) {
                case R.id.ll_file_parent:
                    // A row tap sends 20007 when the more-action icon is hidden and 20002
                    // otherwise.
                    invokeAction(hideMoreAction ? 20007 : 20002);
                    break;

                case R.id.iv_more_action:
                    // A new popup is built on each tap, so its entries reflect the current item
                    // and settings.
                    PopupMenu popupMenu = new PopupMenu(context, view);
                    popupMenu.setOnMenuItemClickListener(this::onMenuItemClick);
                    popupMenu.getMenuInflater().inflate(R.menu.menu_recent_file_more_action, popupMenu.getMenu());
                    AnalyticsUtils.showMenuIcons(popupMenu);

                    Menu menu = popupMenu.getMenu();
                    MenuItem menuItem = menu.findItem(R.id.actionMakeOffline);
                    // The offline entry is hidden when sourceType is 0. Its title and icon switch
                    // between enabling and disabling offline according to isOffline.
                    menuItem.setVisible(sourceType != 0);
                    menuItem.setTitle(EventColors.getString(((ViewAllFilesItem) data).isOffline ? R.string.text_disable_offline : R.string.text_make_offline));

                    Drawable drawableIconOffline = ThemeUtils.getDrawableFromAttr(context, R.attr.ic_un_sync);
                    menuItem.setIcon(((ViewAllFilesItem) data).isOffline ? drawableIconOffline : AnalyticsUtils.getDrawable(R.drawable.ic_sync));

                    MenuItem deleteItem = menu.findItem(R.id.actionDelete);
                    // Delete is offered only when sourceType is 11.
                    deleteItem.setVisible(sourceType == 11);

                    popupMenu.show();
                    break;
            }
        }

        private boolean onMenuItemClick(MenuItem item) {
            handleMenuAction(item, data);
            // Returning true marks the menu click as handled.
            return true;
        }

        public void handleMenuAction(MenuItem menuItem, BaseItem data) {
            if (listener == null) return;

            // Without a listener nothing is sent. The offline toggle and download pass the item,
            // delete also passes the position, and unknown menu ids do nothing.
            switch (menuItem.getItemId()) {
                case R.id.actionMakeOffline:
                    invokeAction(20004, data);
                    break;

                case R.id.actionDelete:
                    invokeAction(20005, data, position);
                    break;

                case R.id.actionDownload:
                    invokeAction(20003, data);
                    break;

                default:
                    break;
            }
        }
    }
}
