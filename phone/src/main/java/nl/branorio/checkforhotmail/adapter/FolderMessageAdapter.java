/*
 * Feeds a RecyclerView with one row per ConversationItem, plus an optional trailing footer that
 * asks for more messages. Row type is decided by position, and either a message row or the footer
 * is inflated. Each holder receives the listener and actionRow from the base class. Holders report
 * taps, long presses, checkbox changes and load-more requests back through that listener as
 * numeric event codes. The display switches are plain fields set by the owner and read when rows
 * are inflated or bound. The setters notify nothing, so a change appears only after rows are
 * rebound or recreated.
 */
package nl.branorio.checkforhotmail.adapter;

import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;
import butterknife.OnLongClick;

import com.alphamailapps.connectmailforoutlook.R;

import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import nl.branorio.checkforhotmail.common.base.adapter.BaseRecyclerViewAdapter;
import nl.branorio.checkforhotmail.common.base.adapter.BaseRecyclerHolder;
import nl.branorio.checkforhotmail.db.mail.FolderRecord;
import nl.branorio.checkforhotmail.data.model.constant.OutlookField;
import nl.branorio.checkforhotmail.data.model.item.ConversationItem;
import nl.branorio.checkforhotmail.data.model.item.FolderItem;
import nl.branorio.checkforhotmail.data.model.item.MessageItem;
import nl.branorio.checkforhotmail.data.model.item.RecipientItem;
import nl.branorio.checkforhotmail.util.AccountUtil;
import nl.branorio.checkforhotmail.util.DateUtils2;
import nl.branorio.checkforhotmail.util.EventColors;
import nl.branorio.checkforhotmail.util.ThemeUtils;

/**
 * This is an adapter for folders, e.g. inbox, to show a list of email messages in it
 * It can show check boxes to select messages
 */
public class FolderMessageAdapter extends BaseRecyclerViewAdapter<ConversationItem, BaseRecyclerHolder<ConversationItem>> {

    /**
     * When true, the footer row is left out of both the count and the positions. The same value is
     * passed to each message row as its account-indicator switch.
     */
    private boolean hideFooter;
    private boolean showReceivers;
    private boolean hideCheckBoxes;
    private boolean searchMode;
    /**
     * Unlike hideFooter, this keeps the footer row in the list and only switches its content
     * between shown and GONE.
     */
    private boolean showFooter;
    /**
     * Chooses between spinner and text in the footer, while allSynced chooses which text is shown.
     */
    private boolean loadingMore;
    private boolean allSynced;

    @Override
    protected BaseRecyclerHolder getViewHolder(View itemView) {
        // Builds through newViewHolder with the current flags, the same way initialViewHolder
        // builds message rows.
        return newViewHolder(itemView);
    }

    @Override
    protected int itemLayout() {
        return R.layout.item_message;
    }

    protected ViewHolder newViewHolder(View itemView) {
        return new ViewHolder(itemView, hideCheckBoxes, searchMode, hideFooter);
    }

    @Override
    protected RecyclerView.ViewHolder initialViewHolder(ViewGroup parent, int viewType) {
        // Stays null for any view type other than 1 or 2, and getItemViewType yields only those
        // two.
        BaseRecyclerHolder holder = null;
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        if (viewType == 2) {
            View itemView = layoutInflater.inflate(R.layout.item_footer_message, parent, false);
            holder = new FooterViewHolder(itemView);
        } else if (viewType == 1) {
            // searchMode is read at inflation, so holders created before a setSearchMode call keep
            // their earlier layout and flags until they are recreated.
            int mLayoutRes = searchMode ? R.layout.item_message_search : R.layout.item_message;
            View v = layoutInflater.inflate(mLayoutRes, parent, false);
            // The arguments map hideCheckBoxes to selectionHidden, searchMode to folderVisible,
            // and hideFooter to accountIndicatorVisible.
            holder = new ViewHolder(v, hideCheckBoxes, searchMode, hideFooter);
        }
        if (holder != null) {
            holder.setListener(listener);
            holder.setActionRow(actionRow);
        }
        return holder;
    }

    // 2 = footer, 1 = message
    @Override
    public int getItemViewType(int position) {
        if (isFooterPosition(position)) {
            return 2;
        } else
            return 1;
    }

    private boolean isFooterPosition(int position) {
        // The footer sits one past the last item. With 20 items and the footer shown, position 20
        // is the footer and positions 0 to 19 are messages.
        return !hideFooter && position == items.size();
    }

    @Override
    public int getItemCount() {
        // This must agree with isFooterPosition. With hideFooter set, 20 items give 20 rows and no
        // position is a footer.
        int footer = hideFooter ? 0 : 1;
        return items.size() + footer;
    }

    @Override
    protected void bindDataViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The footer is bound with a null item, so its data is null when it sends the load-more
        // event.
        if (holder instanceof FooterViewHolder) {
            ((FooterViewHolder) holder).bind(null, position, loadingMore, showFooter, allSynced);
        } else if (holder instanceof ViewHolder) {
            ConversationItem item = (ConversationItem) getItemAt(position);
            ((ViewHolder) holder).bind(item, position, showReceivers);
        }
    }

    public void setHideFooter(boolean hideFooter) {
        this.hideFooter = hideFooter;
    }

    public void setShowReceivers(boolean showReceivers) {
        this.showReceivers = showReceivers;
    }

    public void setHideCheckBoxes(boolean hideCheckBoxes) {
        this.hideCheckBoxes = hideCheckBoxes;
    }

    public void setSearchMode(boolean searchMode) {
        this.searchMode = searchMode;
    }


    static class FooterViewHolder extends BaseRecyclerHolder<ConversationItem> {

        @BindView(R.id.tv_load_more)
        TextView tvLoadMore;
        @BindView(R.id.pb_load_more)
        ProgressBar pbLoadMore;
        @BindView(R.id.rl_load_more)
        RelativeLayout rlLoadMore;

        private boolean visible;

        FooterViewHolder(View itemView) {
            super(itemView);
        }

        public void bind(final ConversationItem item, final int position,
                         boolean loadingMore, boolean isVisible, boolean allSynced) {
            super.bindData(item, position);
            visible = isVisible;
            if (visible) {
                // Spinner and text trade places using INVISIBLE rather than GONE, so each keeps
                // its layout space while loading. allSynced picks the all-synced text, otherwise
                // the load-more prompt is used.
                pbLoadMore.setVisibility(loadingMore? View.VISIBLE:View.INVISIBLE);
                tvLoadMore.setVisibility(!loadingMore? View.VISIBLE:View.INVISIBLE);
                tvLoadMore.setText(EventColors.getString(allSynced ? com.alphamailapps.connectmailforoutlook.R.string.text_all_messages_synced : com.alphamailapps.connectmailforoutlook.R.string.text_load_more));
                rlLoadMore.setVisibility(View.VISIBLE);
            } else {
                // GONE collapses the footer content, but the row itself still counts in
                // getItemCount.
                rlLoadMore.setVisibility(View.GONE);
            }
        }

        @OnClick(R.id.rl_load_more)
        public void loadMoreMessages(View view) {
            // isShown is true while the spinner is visible, so a tap during a load sends nothing.
            // The spinner is shown at once, and it stays until the next bind resets it from
            // loadingMore.
            if (listener != null && !pbLoadMore.isShown()) {
                pbLoadMore.setVisibility(View.VISIBLE);
                tvLoadMore.setVisibility(View.INVISIBLE);
                // 2003: load more messages
                listener.onEventControl(2003, data, view, position);
            }
        }

    }

    public static class ViewHolder extends BaseRecyclerHolder<ConversationItem> {
        @BindView(R.id.iv_status)
        ImageView ivStatus;
        @BindView(R.id.tv_sender)
        TextView tvSender;
        @BindView(R.id.vImportance)
        View vImportance;
        @BindView(R.id.tv_date)
        TextView tvDate;
        @BindView(R.id.tv_subject)
        TextView tvSubject;
        @BindView(R.id.txtCount)
        TextView txtCount;
        @BindView(R.id.iv_calendar)
        ImageView ivCalendar;
        @BindView(R.id.iv_attach)
        ImageView ivAttach;
        @BindView(R.id.iv_mute)
        ImageView ivMute;
        @BindView(R.id.tv_body_preview)
        TextView tvBodyPreview;
        @BindView(R.id.tv_conversation)
        TextView tvConversation;
        @BindView(R.id.cb_select)
        CheckBox cbSelect;
        @BindView(R.id.iv_reply_status)
        ImageView tv_reply_status;
        @BindView(R.id.container)
        View container;
        @BindView(R.id.txtFolder)
        TextView tvFolder;
        @BindView(R.id.viewIndicatorAccount)
        View viewIndicatorAccount;

        /**
         * These flags are captured at construction and never changed, so a recycled holder keeps
         * the flags it was created with.
         */
        private boolean selectionHidden;

        private boolean folderVisible;
        private boolean accountIndicatorVisible;


        ViewHolder(View itemView, boolean selectionHidden, boolean folderVisible, boolean accountIndicatorVisible) {
            super(itemView);
            this.selectionHidden = selectionHidden;
            this.folderVisible = folderVisible;
            this.accountIndicatorVisible = accountIndicatorVisible;
        }

        public void bind(final ConversationItem item, final int position, boolean showReceiver) {
            super.bindData(item, position);
            MessageItem latestMessage = item.latest();
            // This is null when the inflated layout lacks the indicator. Its color follows the
            // conversation's account email.
            if(viewIndicatorAccount != null){
                viewIndicatorAccount.setVisibility(accountIndicatorVisible? View.VISIBLE : View.INVISIBLE);
                viewIndicatorAccount.setBackgroundColor(EventColors.getAccountColor(item.accountEmail));
            }
            int count = item.getCount();
            // The count shows only for two or more messages and only when the folder is null or
            // its id lacks DRAFT. For example, count 3 in the inbox shows "3", while count 3 in a
            // folder whose id contains DRAFT is hidden.
            if(count > 1 && (item.folder == null || !item.folder.id.contains("DRAFT") )){
                txtCount.setText(String.valueOf(count));
                txtCount.setVisibility(View.VISIBLE);
            }else{
                txtCount.setVisibility(View.GONE);
            }

            MessageItem messageRecord = item.latest();
            // parentFolderId is a comma-separated id list. For example, "A,B" gives two ids. A
            // single id is looked up and its first result, if any, is used directly.
            String[] parents = messageRecord.parentFolderId.split(",");
            // A single id opens the default Realm and always closes it in finally, even if the
            // query throws.
            if(parents.length == 1){
                io.realm.Realm realm = io.realm.Realm.getDefaultInstance();
                try {
                    RealmResults results = realm.where(FolderRecord.class).equalTo("id", parents[0]).findAll();
                    // The name shows only when the holder has folderVisible and the id matched a
                    // stored folder. With no match the text is not reset, but the view is GONE.
                    tvFolder.setVisibility(folderVisible && !results.isEmpty() ? View.VISIBLE : View.GONE);
                    if (!results.isEmpty()) {
                        String folderName = new FolderItem((FolderRecord) results.get(0)).displayName;
                        tvFolder.setText(folderName);
                    }
                } finally {
                    realm.close();
                }
            }else{
                List<FolderItem> folders = new ArrayList<>();
                for (String id : parents) {
                    // Each id is looked up on its own, and ids without a stored folder are
                    // skipped.
                    RealmResults results = io.realm.Realm.getDefaultInstance().where(FolderRecord.class).equalTo("id", id).findAll();
                    if (!results.isEmpty()) {
                        folders.add(new FolderItem((FolderRecord) results.get(0)));
                    }
                }
                // Visibility is decided before the CATEGORY_ filter, so a list holding only
                // category folders still shows text, taken from the account's inbox.
                tvFolder.setVisibility(folderVisible && !folders.isEmpty() ? View.VISIBLE : View.GONE);
                if(!folders.isEmpty()){
                    List<String> displayNames = new ArrayList<>();
                    for (FolderItem folder : folders) {
                        // Ids containing CATEGORY_ are left out of the label. For "A,CATEGORY_X"
                        // with both stored, the label is A's display name.
                        if (!folder.id.contains("CATEGORY_")) {
                            displayNames.add(folder.displayName);
                        }
                    }
                    if(displayNames.isEmpty()){
                        // This fallback applies when every matched folder is a category.
                        tvFolder.setText(AccountUtil.getAccount(messageRecord.accountId).getInboxFolder().displayName);
                    }else{
                        // Only the first non-category name is shown, in the order of the id list.
                        tvFolder.setText(displayNames.get(0));
                    }
                }
            }

            if (selectionHidden) {
                cbSelect.setVisibility(View.GONE);
            } else {
                cbSelect.setVisibility(View.VISIBLE);
                // Clearing the listener first keeps setChecked on a recycled row from firing the
                // previous item's toggle and flipping its selection.
                cbSelect.setOnCheckedChangeListener(null);
                cbSelect.setChecked(item.isSelect);
                cbSelect.setOnCheckedChangeListener(
                        (buttonView, isChecked) -> toggleSelection(item, position, buttonView, isChecked));
            }

            // showReceiver switches the first line from senders to receivers.
            List<RecipientItem> fromEmails = showReceiver ? item.receivers : item.senders;
            // For a non-draft with no names, the account name stands in. A draft keeps its empty
            // or null list.
            if(!latestMessage.isDraft && (fromEmails == null || fromEmails.isEmpty())){
                fromEmails = Arrays.asList(new RecipientItem( item.accountName));
            }
            String senderName = EventColors.formatRecipients(context, fromEmails, tvSender, 50, 50);
            SpannableStringBuilder sb = new SpannableStringBuilder(senderName);
            // A space and a dash are appended, and the icon span covers only the dash. For sender
            // "Ann" the text becomes "Ann -", of length 5, and the span covers index 4 to 5.
            if (item.mImportance != OutlookField.Message.Importance.Normal) {
                sb.append(" -");
                sb.setSpan(new ImageSpan(context, item.mImportance.iconWithPadding, ImageSpan.ALIGN_BASELINE),
                        sb.length() - 1, sb.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            }

            // The flag icon uses the same pattern and lands after any importance icon.
            if(item.isFlagged){
                sb.append(" -");
                sb.setSpan(new ImageSpan(context, R.drawable.ic_flag_yellow_with_padding, ImageSpan.ALIGN_BASELINE),
                        sb.length() - 1, sb.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            }
            tvSender.setText(sb);
            tvDate.setText(DateUtils2.formatDate(context, item.receivedDateTime, true, true));
            // A null or empty subject falls back to a placeholder string.
            if (TextUtils.isEmpty(latestMessage.subject)) {
                tvSubject.setText(R.string.text_no_subject);
            } else {
                tvSubject.setText(latestMessage.subject);
            }
            ivAttach.setVisibility(item.hasAttachments ? View.VISIBLE : View.GONE);
            ivMute.setVisibility(item.isMute ? View.VISIBLE : View.GONE);

            if (TextUtils.isEmpty(latestMessage.bodyPreview)) {
                tvBodyPreview.setText(R.string.text_no_message_text);
            } else {
                // Line breaks become spaces before the HTML-to-text conversion.
                String str = latestMessage.bodyPreview.replaceAll("\n", " ");
                tvBodyPreview.setText(com.onegravity.rteditor.converter.ConverterHtmlToText.convert(str));
            }

            Typeface typeFace;
            // Unread state drives the typeface, three text colors, the status icon and the row
            // background together.
            if (item.isUnread) {
                typeFace = ThemeUtils.getUnreadTypeface(context);
            } else {
                typeFace = ThemeUtils.getReadTypeface(context);
            }
            tvSender.setTypeface(typeFace);
            tvSubject.setTypeface(typeFace);
            tvDate.setTypeface(typeFace);

            int dateColorInt = ThemeUtils.getAttrColor(context, item.isUnread ? R.attr.date_email_unread : R.attr.date_email_read);
            tvDate.setTextColor(dateColorInt);
            int emailUnReadColorInt = ThemeUtils.getAttrColor(context, item.isUnread ? R.attr.sender_email_unread : R.attr.sender_email_read);
            tvSender.setTextColor(emailUnReadColorInt);
            int subjectUnreadColor = ThemeUtils.getAttrColor(context, item.isUnread ? R.attr.subject_email_unread : R.attr.subject_email_read);
            tvSubject.setTextColor(subjectUnreadColor);
            ivStatus.setVisibility(item.isUnread ? View.VISIBLE : View.GONE);

            if (item.isUnread) {
                container.setBackgroundColor(ThemeUtils.getAttrColor(context, R.attr.backgroundEmail));
            } else {
                container.setBackgroundColor(ThemeUtils.getAttrColor(context, R.attr.backgroundWindow));
            }
        }


        // 2001: open message
        @OnClick(R.id.ll_view)
        public void viewDetail(View view) {
            // Event 2001 carries the bound conversation and position. Without a listener the tap
            // does nothing.
            if (listener != null) {
                listener.onEventControl(2001, data, view, position);
            }
        }

        // 2002: selection toggled
        @OnLongClick(R.id.ll_view)
        public boolean selectItem(View view) {
            // Selection flips only when a listener exists, and returning true then consumes the
            // long press. With no listener nothing changes and false is returned.
            if (listener != null) {
                data.isSelect = !data.isSelect;
                listener.onEventControl(2002, data, view, position);
                return true;
            }
            return false;
        }

        private void toggleSelection(ConversationItem selectedItem, int position, CompoundButton compoundButton, boolean isChecked) {
            // This flips isSelect instead of copying isChecked, relying on bind having set the
            // checkbox from isSelect. The flip happens even without a listener, and the event
            // passes itemView rather than the checkbox.
            selectedItem.isSelect = !selectedItem.isSelect;
            if (listener != null) {
                listener.onEventControl(2002, selectedItem, itemView, position);
            }
        }

    }

    /**
     * The footer reads this only when it is next bound.
     */
    public void setShowFooter(boolean showFooter) {
        this.showFooter = showFooter;
    }

    /**
     * The footer reflects this only when rebound. Until then, a spinner shown by loadMoreMessages
     * stays visible.
     */
    public void setLoadingMore(boolean loadingMore) {
        this.loadingMore = loadingMore;
    }

    public void setAllSynced(boolean allSynced) {
        this.allSynced = allSynced;
    }

    /**
     * What the list last allowed: swiping at all (off while conversations are selected), and on
     * which side.
     */
    private boolean swipeEnabled = true;
    private boolean swipeLeftEnabled;
    private boolean swipeRightEnabled;

    /**
     * Like the other switches, this only stores the value and notifies nothing.
     */
    public void setSwipeEnabled(boolean swipeEnabled) {
        this.swipeEnabled = swipeEnabled;
    }

    public void setSwipeLeftEnabled(boolean swipeLeftEnabled) {
        this.swipeLeftEnabled = swipeLeftEnabled;
    }

    public void setSwipeRightEnabled(boolean swipeRightEnabled) {
        this.swipeRightEnabled = swipeRightEnabled;
    }

}
