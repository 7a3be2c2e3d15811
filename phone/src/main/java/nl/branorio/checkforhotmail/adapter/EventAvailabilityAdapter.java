/*
 * Shows event items in a RecyclerView that mixes two row kinds: items with isHeader set become
 * date headers, and the rest become event rows with a time range, a colour swatch and a subject.
 * getItemViewType picks the kind for each position. initialViewHolder inflates the matching layout
 * and holder and gives it the adapter's listener. bindDataViewHolder then casts the holder to fill
 * it from items before running the base binding.
 */
package nl.branorio.checkforhotmail.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.alphamailapps.connectmailforoutlook.R;

import nl.branorio.checkforhotmail.common.base.adapter.BaseRecyclerViewAdapter;
import nl.branorio.checkforhotmail.common.base.adapter.BaseRecyclerHolder;
import nl.branorio.checkforhotmail.data.model.item.EventItem;
import nl.branorio.checkforhotmail.util.DateUtils2;
import nl.branorio.checkforhotmail.util.EventColors;

public class EventAvailabilityAdapter extends BaseRecyclerViewAdapter<EventItem, BaseRecyclerHolder<EventItem>> {


    @Override
    protected BaseRecyclerHolder getViewHolder(View itemView) {
        return createViewHolder(itemView);
    }

    @Override
    protected RecyclerView.ViewHolder initialViewHolder(ViewGroup parent, int viewType) {
        // vh stays null for any view type other than 0 or 1, and that null is returned;
        // getItemViewType only produces those two values.
        BaseRecyclerHolder<EventItem> vh = null;
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        // 0 = day header row, 1 = event row
        if (viewType == 0) {
            View view = layoutInflater.inflate(R.layout.item_header_event_availability, parent, false);
            vh = new ViewHeaderHolder(view);
        } else if (viewType == 1) {
            View view = layoutInflater.inflate(R.layout.item_event_availability, parent, false);
            vh = new ViewHolder(view);
        }

        if (vh != null) {
            vh.setListener(listener);
        }

        return vh;
    }

    @Override
    protected void bindDataViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Both holder kinds read the same items list at position, and the base binding still runs
        // afterwards for either kind.
        if (holder instanceof ViewHeaderHolder) {
            ((ViewHeaderHolder) holder).bindData(items.get(position), position);
        } else if (holder instanceof ViewHolder) {
            ((ViewHolder) holder).bindData(items.get(position), position);
        }
        super.bindDataViewHolder(holder, position);
    }

    @Override
    public int getItemViewType(int position) {
        // The values returned here must stay in step with the branches in initialViewHolder, or
        // rows would get no holder.
        return items.get(position).isHeader ? 0 : 1;
    }

    @Override
    protected int itemLayout() {
        // Names only the event-row layout; header rows inflate their own layout in
        // initialViewHolder.
        return R.layout.item_event_availability;
    }

    protected ViewHolder createViewHolder(View view) {
        return new ViewHolder(view);
    }

    static class ViewHeaderHolder extends BaseRecyclerHolder<EventItem> {
        @BindView(R.id.txtDate)
        TextView tvDate;

        ViewHeaderHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void bindData(EventItem data, int position) {
            super.bindData(data, position);
            // The header date comes from headId cast to int and formatted with the context's date
            // format, not from any event start time.
            tvDate.setText(DateUtils2.formatTime((int) data.headId, DateUtils2.getDateFormat(context)));
        }
    }

    static class ViewHolder extends BaseRecyclerHolder<EventItem> {

        @BindView(R.id.txtEventSubject)
        TextView txtEventSubject;

        @BindView(R.id.txtEventTime)
        TextView txtEventTime;

        @BindView(R.id.imgAccountColor)
        ImageView imgAccountColor;


        ViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void bindData(EventItem data, int position) {
            super.bindData(data, position);

            String timeStr;
            // Example: 09:00 to 10:30 on one day takes this branch. An all-day event from midnight
            // to the next midnight takes the second branch, since end minus one second falls on
            // the start day. An event spanning two days falls through to two times joined by " -
            // ".
            if (DateUtils2.dayOf(data.start.getTimeInSecond()) == DateUtils2.dayOf(data.end.getTimeInSecond())) {
                timeStr = DateUtils2.formatRange(context, data.start.getTimeInSecond(), data.end.getTimeInSecond());
            } else if (data.isAllDay && DateUtils2.dayOf(data.start.getTimeInSecond()) == DateUtils2.dayOf(data.end.getTimeInSecond() - 1)) {
                // all-day events end at the start of the next day
                timeStr = DateUtils2.formatRange(context, data.start.getTimeInSecond(), data.end.getTimeInSecond() - 1);
            } else {
                timeStr = DateUtils2.formatTime(data.start.getTimeInSecond(), DateUtils2.getTimeFormat(context)) + " - " + DateUtils2.formatTime(data.end.getTimeInSecond(), DateUtils2.getTimeFormat(context));
            }
            txtEventTime.setText(timeStr);

            // The swatch resource is resolved in two steps through EventColors from the event
            // itself, with null as the second argument.
            int colorRes = EventColors.getColorRes(EventColors.getEventColor(data, null));
            imgAccountColor.setImageResource(colorRes);

            txtEventSubject.setText(data.subject);
        }
    }
}
