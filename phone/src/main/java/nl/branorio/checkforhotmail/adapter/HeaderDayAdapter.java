/*
 * Renders the header strip of a calendar, one row per DayItem showing the day name and the day of
 * month, each row one seventh of the calendar width for the chosen view mode. The adapter keeps
 * the activity and view mode given to its constructor. Each ViewHolder reads them while binding to
 * pick the width, theme colours and typefaces, and it styles today, a selected day and every other
 * day differently. A tap on a row is reported through invokeAction with code 4001.
 */
package nl.branorio.checkforhotmail.adapter;

import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.alphamailapps.connectmailforoutlook.R;

import nl.branorio.checkforhotmail.common.base.adapter.BaseRecyclerViewAdapter;
import nl.branorio.checkforhotmail.common.base.adapter.BaseRecyclerHolder;
import nl.branorio.checkforhotmail.module.event.eventview.model.DayItem;
import nl.branorio.checkforhotmail.mvp.BaseActivity;
import nl.branorio.checkforhotmail.util.CalendarLayoutUtils;
import nl.branorio.checkforhotmail.util.ThemeUtils;

public class HeaderDayAdapter extends BaseRecyclerViewAdapter<DayItem, BaseRecyclerHolder<DayItem>> {

    @Override
    protected int itemLayout() {
        return R.layout.item_day_of_month_header;
    }

    @Override
    protected BaseRecyclerHolder getViewHolder(View view) {
        return newViewHolder(view);
    }

    protected ViewHolder newViewHolder(View view) {
        return new ViewHolder(view);
    }

    private BaseActivity activity;
    /**
     * Set once in the constructor. DAY and WEEK pick where the width comes from, and WEEK also
     * turns off the selected-day highlight.
     */
    private CalendarLayoutUtils.CalendarViewMode viewMode;

    public HeaderDayAdapter(final BaseActivity activity, CalendarLayoutUtils.CalendarViewMode viewMode) {
        this.activity = activity;
        this.viewMode = viewMode;
    }

    public class ViewHolder extends BaseRecyclerHolder<DayItem> {

        @BindView(R.id.tv_name_day)
        TextView tvNameDay;

        @BindView(R.id.tv_day_of_month)
        TextView tvDayOfMonth;

        @BindView(R.id.rl_parent)
        RelativeLayout parent;

        public ViewHolder(View view) {
            super(view);
        }

        @Override
        public void bindData(DayItem item, int position) {
            super.bindData(item, position);
            tvNameDay.setText(item.getDayName());
            tvDayOfMonth.setText(item.getDayOfMonth());
            int widthCalendar;
            // Any mode other than DAY or WEEK falls back to the day width.
            switch (viewMode) {
                case DAY:
                    widthCalendar = CalendarLayoutUtils.getDayWidth(activity, CalendarLayoutUtils.Dimension.WIDTH);
                    break;
                case WEEK:
                    widthCalendar = CalendarLayoutUtils.getWeekWidth(activity, CalendarLayoutUtils.Dimension.WIDTH);
                    break;
                default:
                    widthCalendar = CalendarLayoutUtils.getDayWidth(activity, CalendarLayoutUtils.Dimension.WIDTH);
                    break;
            }

            // one column per day of the week
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) parent.getLayoutParams();
            // Integer division: a width of 1400 gives 200 per column, and 1403 also gives 200
            // because the remainder is dropped.
            params.width = widthCalendar / 7;
            parent.setLayoutParams(params);
            // For any item exactly one of the three styling blocks runs: today, plain, or
            // selected. A recycled row therefore never keeps the look of the day it showed before.
            if (item.isToday()) {
                tvDayOfMonth.setBackgroundResource(R.drawable.oval_stroke);
                tvDayOfMonth.setTextColor(ThemeUtils.getThemeColor(activity, R.attr.black_white));
                tvDayOfMonth.setTypeface(ThemeUtils.getBoldTypeface(activity));
            }

            // In WEEK mode a selected day that is not today still gets the plain look.
            if (!item.isToday() && (!item.isSelected() || viewMode == CalendarLayoutUtils.CalendarViewMode.WEEK)) {
                tvDayOfMonth.setBackgroundResource(android.R.color.transparent);
                tvDayOfMonth.setTextColor(ThemeUtils.getThemeColor(activity, R.attr.black_white));
                tvDayOfMonth.setTypeface(ThemeUtils.getTypeface(activity));
            }

            if (item.isSelected() && !item.isToday() && viewMode != CalendarLayoutUtils.CalendarViewMode.WEEK) {
                tvDayOfMonth.setBackgroundResource(R.drawable.ovel_blue);
                tvDayOfMonth.setTextColor(ContextCompat.getColor(activity, android.R.color.white));
                tvDayOfMonth.setTypeface(ThemeUtils.getTypeface(activity));
            }

            // A new listener is set on every bind and replaces the one left from the row's
            // previous item.
            itemView.setOnClickListener(view -> onItemClick(view));
        }

        private void onItemClick(View view) {
            invokeAction(4001);
        }
    }

}
