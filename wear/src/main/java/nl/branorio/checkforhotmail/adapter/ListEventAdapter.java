/*
 * Shows a day-grouped event list on the watch, with a trailing "view more on phone" row that has
 * no item behind it. getItemCount reserves one slot past the list. getItemViewType maps that slot
 * to the footer, and maps every other position to a header or an event row by isHeader.
 * initialViewHolder then builds the matching holder. Binding skips the footer, while headers and
 * event rows fill their views from the item at their position. Taps call invokeAction with
 * ACTION_VIEW_DETAIL or ACTION_VIEW_MORE_ON_PHONE on the listener the holders were given.
 */
package nl.branorio.checkforhotmail.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import nl.branorio.checkforhotmail.R;
import nl.branorio.checkforhotmail.common.base.adapter.BaseRecyclerHolder;
import nl.branorio.checkforhotmail.common.base.adapter.BaseRecyclerViewAdapter;
import nl.branorio.checkforhotmail.data.EventItem;
import nl.branorio.checkforhotmail.utils.DateUtils;

/**
 * The event rows of the watch: a day header, then that day's events (or "no event" for a day
 * without any), followed by a "view more on phone" row.
 */
public class ListEventAdapter extends BaseRecyclerViewAdapter<EventItem, BaseRecyclerHolder<EventItem>> {
    /**
     * Action codes sent to the listener: an event tapped, or the footer tapped.
     */
    public static final int ACTION_VIEW_DETAIL = 60001;
    public static final int ACTION_VIEW_MORE_ON_PHONE = 60002;

    /**
     * Header date pattern: full weekday name, short month name, then day of month, so a header
     * reads like "Monday, Mar 5".
     */
    private static final String FORMAT_HEADER = "EEEE, MMM d";

    @Override
    protected int itemLayout() {
        return R.layout.item_event;
    }

    @Override
    protected BaseRecyclerHolder<EventItem> getViewHolder(View view) {
        return new ViewHolder(view);
    }

    @Override
    public int getItemCount() {
        // The extra slot is the footer, so an empty list still yields a count of 1 and shows the
        // footer alone.
        return items.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // Any position at or past the list size is the footer; with 3 items, position 3 is the
        // footer. The check runs first so items.get never sees an index out of range.
        if (position >= items.size()) {
            return TYPE_FOOTER;
        }
        // A row inside the list is a header or an event only by its own isHeader flag, so the
        // order of headers and events comes entirely from the list as given.
        return items.get(position).isHeader() ? TYPE_HEADER : TYPE_ITEM;
    }

    @Override
    protected RecyclerView.ViewHolder initialViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        BaseRecyclerHolder<EventItem> holder;
        // Only header and footer holders are built and given the listener here; event rows, and
        // any other type, are left to the base class.
        switch (viewType) {
            case TYPE_HEADER:
                holder = new HeaderHolder(inflater.inflate(R.layout.item_event_header, parent, false));
                break;
            case TYPE_FOOTER:
                holder = new FooterHolder(inflater.inflate(R.layout.item_view_more, parent, false));
                break;
            default:
                return super.initialViewHolder(parent, viewType);
        }
        // The footer needs the listener to report its tap; the header receives it too, although it
        // sets no click handler.
        holder.setListener(this.listener);
        return holder;
    }

    @Override
    protected void bindDataViewHolder(RecyclerView.ViewHolder holderRecycle, int position) {
        // The footer's position has no item in the list, so it is never bound.
        if (holderRecycle instanceof FooterHolder) {
            return;
        }
        super.bindDataViewHolder(holderRecycle, position);
    }

    public class HeaderHolder extends BaseRecyclerHolder<EventItem> {
        TextView tvDate;

        public HeaderHolder(View itemView) {
            super(itemView);
            tvDate = (TextView) itemView.findViewById(R.id.tv_date);
        }

        @Override
        public void bindData(EventItem data, int position) {
            super.bindData(data, position);
            // The header's id is what gets formatted as the date, so header items are expected to
            // carry a time value in that field.
            tvDate.setText(DateUtils.formatDateTime(data.getHeadId(), FORMAT_HEADER));
        }
    }

    public class ViewHolder extends BaseRecyclerHolder<EventItem> {
        View vColor;
        TextView tvSubject;
        TextView tvTime;

        public ViewHolder(View itemView) {
            super(itemView);
            vColor = itemView.findViewById(R.id.v_color);
            tvSubject = (TextView) itemView.findViewById(R.id.tv_subject);
            tvTime = (TextView) itemView.findViewById(R.id.tv_time);
            // data is whatever the last bindData set, so a click before any bind, or on a "no
            // event" row, sends nothing.
            itemView.setOnClickListener(v -> {
                // The "no event" row of a day has nothing to open.
                if (data != null && data.isHasEvent()) {
                    invokeAction(ACTION_VIEW_DETAIL);
                }
            });
        }

        @Override
        public void bindData(EventItem data, int position) {
            super.bindData(data, position);
            // Rows are recycled, so both branches set every view's visibility. INVISIBLE keeps the
            // color bar's space so the subject stays aligned, and GONE drops the time line
            // entirely.
            if (!data.isHasEvent()) {
                vColor.setVisibility(View.INVISIBLE);
                tvSubject.setText(R.string.text_no_event);
                tvTime.setVisibility(View.GONE);
                return;
            }
            vColor.setVisibility(View.VISIBLE);
            vColor.setBackgroundColor(data.getColorCalendar());
            tvSubject.setText(data.getSubject());
            tvTime.setVisibility(View.VISIBLE);
            if (data.isAllDay()) {
                tvTime.setText(R.string.text_all_day);
            } else {
                // Both ends of the range use the same pattern from DateUtils.formatTimeBySystem,
                // giving text such as "09:00 - 10:30".
                String pattern = DateUtils.formatTimeBySystem(context);
                tvTime.setText(DateUtils.formatDateTime(data.getTimeStartInSecond(), pattern) + " - "
                        + DateUtils.formatDateTime(data.getTimeEndInSecond(), pattern));
            }
        }
    }

    /**
     * Has no bindData of its own and is never bound; its only job is the tap that asks to continue
     * on the phone.
     */
    public class FooterHolder extends BaseRecyclerHolder<EventItem> {

        public FooterHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(v -> invokeAction(ACTION_VIEW_MORE_ON_PHONE));
        }
    }
}
