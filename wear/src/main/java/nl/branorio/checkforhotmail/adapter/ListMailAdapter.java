/*
 * Shows the inbox mails on the watch, then a footer row that has no mail behind it. getItemCount
 * reserves one slot past the list, and getItemViewType marks every position below the list size as
 * a mail and the rest as the footer. initialViewHolder builds the footer itself and leaves mail
 * rows to the base class, while bindDataViewHolder skips the footer. Mail rows show sender,
 * subject, received time and an unread mark, and taps reach the listener as ACTION_VIEW_DETAIL or
 * ACTION_VIEW_MORE_ON_PHONE.
 */
package nl.branorio.checkforhotmail.adapter;

import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import nl.branorio.checkforhotmail.R;
import nl.branorio.checkforhotmail.common.base.adapter.BaseRecyclerHolder;
import nl.branorio.checkforhotmail.common.base.adapter.BaseRecyclerViewAdapter;
import nl.branorio.checkforhotmail.data.EmailItem;
import nl.branorio.checkforhotmail.utils.DateUtils;

/**
 * The inbox rows of the watch, unread ones marked, followed by a "view more on phone" row. The
 * mails keep their list positions, so the footer is always the last row.
 */
public class ListMailAdapter extends BaseRecyclerViewAdapter<EmailItem, BaseRecyclerHolder<EmailItem>> {
    /**
     * Action codes sent to the listener: a mail tapped, or the footer tapped.
     */
    public static final int ACTION_VIEW_DETAIL = 10001;
    public static final int ACTION_VIEW_MORE_ON_PHONE = 10002;

    @Override
    protected int itemLayout() {
        return R.layout.item_mail;
    }

    @Override
    protected BaseRecyclerHolder<EmailItem> getViewHolder(View view) {
        return new ViewHolder(view);
    }

    @Override
    public int getItemCount() {
        // The +1 is the footer, so with no mails the count is 1 and only the footer shows.
        return items.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // With 5 mails, positions 0 to 4 are mails and position 5 is the footer.
        return position < items.size() ? TYPE_ITEM : TYPE_FOOTER;
    }

    @Override
    protected RecyclerView.ViewHolder initialViewHolder(ViewGroup parent, int viewType) {
        // Mail rows come from the base class; only the footer needs its own layout.
        if (viewType != TYPE_FOOTER) {
            return super.initialViewHolder(parent, viewType);
        }
        FooterHolder holder = new FooterHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_view_more, parent, false));
        // Without the listener the footer's tap could not be reported.
        holder.setListener(this.listener);
        return holder;
    }

    public class ViewHolder extends BaseRecyclerHolder<EmailItem> {
        TextView tvSender;
        TextView tvSubject;
        TextView tvTime;
        View ivUnread;

        public ViewHolder(View itemView) {
            super(itemView);
            tvSender = (TextView) itemView.findViewById(R.id.tv_sender);
            tvSubject = (TextView) itemView.findViewById(R.id.tv_subject);
            tvTime = (TextView) itemView.findViewById(R.id.tv_time);
            ivUnread = itemView.findViewById(R.id.iv_unread);
            // Sends the tap without checking the bound mail, since every non-footer row holds one.
            itemView.setOnClickListener(v -> invokeAction(ACTION_VIEW_DETAIL));
        }

        @Override
        public void bindData(EmailItem data, int position) {
            super.bindData(data, position);
            tvSender.setText(data.sender);
            // A null or empty subject falls back to the localized "no subject" text instead of
            // leaving the line blank.
            tvSubject.setText(TextUtils.isEmpty(data.subject) ? context.getString(R.string.text_no_subject) : data.subject);
            tvTime.setText(DateUtils.getFormattedDate(context, data.receivedTime, false));
            // Unread mails get the mark and a bold sender; both are set on every bind for recycled rows.
            ivUnread.setVisibility(data.isUnread ? View.VISIBLE : View.GONE);
            tvSender.setTypeface(null, data.isUnread ? Typeface.BOLD : Typeface.NORMAL);
        }
    }

    public class FooterHolder extends BaseRecyclerHolder<EmailItem> {

        public FooterHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(v -> invokeAction(ACTION_VIEW_MORE_ON_PHONE));
        }
    }

    @Override
    protected void bindDataViewHolder(RecyclerView.ViewHolder holderRecycle, int position) {
        // The footer position is past the end of the list, so it has no mail to bind.
        if (holderRecycle instanceof FooterHolder) {
            return;
        }
        super.bindDataViewHolder(holderRecycle, position);
    }
}
