/*
 * Feeds a sticky-header RecyclerView with event rows and groups them under day headers by headId.
 * The adapter owns one mutable item list: setItems, addItems, addItem, removeItem and updateItem
 * change it and send the matching RecyclerView notification. ViewHolder binds the rows, hiding the
 * event fields for no-event items and formatting times, attendees and location, while
 * ViewHeaderHolder styles and labels each day header. Taps on a row reach the OnEventControl
 * listener that was set before that holder was created.
 */
package nl.branorio.checkforhotmail.adapter;

import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.alphamailapps.connectmailforoutlook.R;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import nl.branorio.checkforhotmail.common.base.adapter.BaseRecyclerHolder;
import nl.branorio.checkforhotmail.common.listener.OnEventControl;
import nl.branorio.checkforhotmail.data.model.item.EventItem;
import nl.branorio.checkforhotmail.util.AnalyticsUtils;
import nl.branorio.checkforhotmail.util.DateUtils2;
import nl.branorio.checkforhotmail.util.EventColors;
import nl.branorio.checkforhotmail.util.ThemeUtils;

/**
 * Rows that share a headId are grouped under one day header. The header methods supply the header
 * id, and they create and bind the header holder.
 */
public class EventAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements StickyRecyclerHeadersAdapter<RecyclerView.ViewHolder> {

	/**
	 * The adapter owns this list: setItems and addItems copy the given elements into it and never
	 * keep the caller's list.
	 */
	private List<EventItem> items = new ArrayList<>();

	private OnEventControl listener;

	/**
	 * Passed to EventColors.getColorKey on every bind to pick a row's color key.
	 */
	private HashMap<String, String> calendarColors;

	/**
	 * showIcons and listener are read only in onCreateViewHolder, so changing them affects holders
	 * created afterwards, not rows already built.
	 */
	private boolean showIcons;

	/**
	 * When false, rows set the start margin of their attendee and address lines to zero.
	 */
	private boolean hasMargin;

	public EventAdapter() {
		// Stable ids come from getItemId, which uses each item's hashCode.
		setHasStableIds(true);
		calendarColors = new HashMap<>();
		hasMargin = true;
	}

	public EventAdapter(boolean hasMargin) {
		setHasStableIds(true);
		calendarColors = new HashMap<>();
		this.hasMargin = hasMargin;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		ViewHolder viewHolder = new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_event, parent, false));
		viewHolder.setListener(listener);
		viewHolder.setShowIcons(showIcons);
		// This action code is compared in OnClick and passed on to the listener, so both places
		// must use the same value.
		viewHolder.setActionRow(7001);
		return viewHolder;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		EventItem item = getItem(position);
		// The color key is resolved per item from calendarColors; this adapter only ever creates
		// ViewHolder, so the cast on the next line holds.
		String color = EventColors.getColorKey(item, calendarColors);
		((ViewHolder) holder).bindData(item, position, color, hasMargin);
	}

	@Override
	public long getHeaderId(int position) {
		// Rows with equal headId share one sticky header, so the list must be sorted by headId for
		// each day to form a single block.
		return getItem(position).headId;
	}

	@Override
	public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
		return new ViewHeaderHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_header_event, parent, false));
	}

	@Override
	public void onBindHeaderViewHolder(RecyclerView.ViewHolder viewholder, int position) {
		((ViewHeaderHolder) viewholder).bindData(getItem(position), position);
	}

	@Override
	public long getItemId(int position) {
		// An item's hashCode is its stable id, so an item whose hashCode changes is treated as a
		// different row.
		return getItem(position).hashCode();
	}

	@Override
	public int getItemCount() {
		return items.size();
	}

	public EventItem getItem(int position) {
		return items.get(position);
	}

	/**
	 * Clears and then appends, so a single notifyDataSetChanged covers the whole replacement.
	 */
	public void setItems(List<EventItem> items) {
		this.items.clear();
		addItems(items);
	}

	public void addItems(List<EventItem> items) {
		this.items.addAll(items);
		notifyDataSetChanged();
	}

	/**
	 * Inserts the item before the first one of a later day, so the day headers stay in order.
	 */
	public void addItem(EventItem item) {
		// Example: with headIds [10, 10, 20], a new item with headId 10 stops at position 2, after
		// the same-day items and before 20, and one with headId 30 goes to the end at position 3.
		int position = 0;
		while (position < items.size() && items.get(position).headId <= item.headId) {
			position++;
		}
		items.add(position, item);
		notifyItemInserted(position);
	}

	public void setListener(OnEventControl listener) {
		this.listener = listener;
	}

	public void setShowIcons(boolean showIcons) {
		this.showIcons = showIcons;
	}

	public boolean removeItem(String id) {
		// Only the first item with this id is removed; when none matches, it returns false and
		// sends no notification.
		int position = indexOfId(id);
		if (position != -1) {
			items.remove(position);
			notifyItemRemoved(position);
			return true;
		} else {
			return false;
		}
	}

	/**
	 * A linear scan that returns the first match, or -1 when the id is absent.
	 */
	private int indexOfId(String id) {
		for (int i = 0; i < items.size(); i++) {
			if (items.get(i).id.equals(id)) {
				return i;
			}
		}
		return -1;
	}

	public void updateItem(EventItem item) {
		int position = indexOfId(item.id);
		// An unknown id is ignored, not added.
		if (position != -1) {
			items.set(position, item);
			notifyItemChanged(position);
		}
	}

	static class ViewHeaderHolder extends BaseRecyclerHolder<EventItem> {

		@BindView(R.id.iv_center)
		ImageView ivCenter;

		@BindView(R.id.tv_date_name)
		TextView tvDateName;

		@BindView(R.id.tv_date)
		TextView tvDate;

		ViewHeaderHolder(View itemView) {
			super(itemView);
		}

		@Override
		public void bindData(EventItem data, int position) {
			super.bindData(data, position);

			// headId holds the day in seconds
			if (android.text.format.DateUtils.isToday(data.headId * 1000L)) {
				// Today's header is drawn bold in the primary color with the blue center dot;
				// other days use the theme's header color and the gray dot.
				tvDateName.setTextColor(ContextCompat.getColor(context, R.color.colorPrimary));
				tvDateName.setTypeface(ThemeUtils.getBoldTypeface(context));

				tvDate.setTextColor(ContextCompat.getColor(context, R.color.colorPrimary));
				tvDate.setTypeface(ThemeUtils.getBoldTypeface(context));

				ivCenter.setBackgroundResource(R.drawable.point_center_event_header_agenda_blue);
			} else {
				tvDateName.setTextColor(ThemeUtils.getThemeColor(context, R.attr.text_header_event_day_in_list));
				tvDate.setTextColor(ThemeUtils.getThemeColor(context, R.attr.text_header_event_day_in_list));
				ivCenter.setBackgroundResource(R.drawable.point_center_event_header_agenda_gray);
			}

			// Days other than yesterday, today and tomorrow show only a date in the plain date
			// pattern, while those three also show the day-name label and center dot and use the
			// day-date pattern; headId is narrowed to int for formatDate.
			if (!android.text.format.DateUtils.isToday(data.headId * 1000L) && !DateUtils2.isTomorrow(data.headId * 1000L) && !DateUtils2.isYesterday(data.headId * 1000L)) {
				tvDate.setText(DateUtils2.formatDate((int) data.headId, DateUtils2.getDatePattern(context)));
			} else {
				tvDateName.setVisibility(View.VISIBLE);
				ivCenter.setVisibility(View.VISIBLE);
				tvDate.setText(DateUtils2.formatDate((int) data.headId, DateUtils2.getDayDatePattern(context)));
			}
			// The day-name label text is set only for those three days.
			if (android.text.format.DateUtils.isToday(data.headId * 1000L)) {
				tvDateName.setText(R.string.text_today);
			}
			if (DateUtils2.isYesterday(data.headId * 1000L)) {
				tvDateName.setText(R.string.text_yesterday);
			}
			if (DateUtils2.isTomorrow(data.headId * 1000L)) {
				tvDateName.setText(R.string.text_tomorrow);
			}
		}

	}

	static class ViewHolder extends BaseRecyclerHolder<EventItem> {

		@BindView(R.id.iv_status)
		ImageView ivStatus;

		@BindView(R.id.tv_title)
		TextView tvTitle;

		@BindView(R.id.tv_time)
		TextView tvTime;

		@BindView(R.id.iv_attendee)
		ImageView ivAttendee;

		@BindView(R.id.tv_attendee)
		TextView tvAttendee;

		@BindView(R.id.iv_schedule)
		ImageView ivSchedule;

		@BindView(R.id.ll_address)
		LinearLayout llAddress;

		@BindView(R.id.tv_address)
		TextView tvAddress;

		@BindView(R.id.ll_subject)
		View llSubject;

		@BindView(R.id.ll_attendee)
		View llAttendee;

		@BindView(R.id.ll_no_event)
		View llNoEvent;

		private boolean showIcons;

		ViewHolder(View itemView) {
			super(itemView);
		}

		public void setShowIcons(boolean showIcons) {
			this.showIcons = showIcons;
		}

		@Override
		public void bindData(EventItem data, int position, String color, boolean hasMargin) {
			super.bindData(data, position, color, hasMargin);


			// No-event items hide the subject, attendee and address lines and show only the
			// no-event view.
			if (data.isNoEvent) {
				llSubject.setVisibility(View.GONE);
				llAttendee.setVisibility(View.GONE);
				llAddress.setVisibility(View.GONE);
				llNoEvent.setVisibility(View.VISIBLE);
			} else {
				llSubject.setVisibility(View.VISIBLE);
				llAttendee.setVisibility(View.VISIBLE);
				llNoEvent.setVisibility(View.GONE);

				tvTitle.setText(data.subject);
				// The status dot and the attendee icon appear only when showIcons was set when the
				// holder was created.
				ivStatus.setVisibility(showIcons? View.VISIBLE:View.GONE);
				ivStatus.setImageResource(EventColors.getColorDrawable(color));

				if (data.isAllDay) {
					// All-day events show a fixed label instead of times.
					tvTime.setText(EventColors.getString(R.string.text_all_day));
				} else {
					// Events within one day show only times, others also the dates
					if (DateUtils2.getDay(data.start.getTimeInSecond()) == DateUtils2.getDay(data.end.getTimeInSecond())) {
						tvTime.setText(DateUtils2.formatTime(data.start.getTimeInSecond()) + " - " + DateUtils2.formatTime(data.end.getTimeInSecond()));
					} else {
						tvTime.setText(DateUtils2.formatDate(data.start.getTimeInSecond(), DateUtils2.getDateTimePattern(context)) + " - " + DateUtils2.formatDate(data.end.getTimeInSecond(), DateUtils2.getDateTimePattern(context)));
					}
				}

				AnalyticsUtils.setAttendees(tvAttendee, data.attendees, true);
				ivAttendee.setVisibility(showIcons ? View.VISIBLE : View.GONE);
				ivSchedule.setVisibility(data.isReminderOn ? View.VISIBLE : View.GONE);
				if (data.location != null) {
					llAddress.setVisibility(View.VISIBLE);
					// This second call is the one that counts: the address line appears only when
					// icons are shown and the location has a non-empty display name.
					llAddress.setVisibility(showIcons && !TextUtils.isEmpty(data.location.displayName) ? View.VISIBLE : View.GONE);
					tvAddress.setText(data.location.displayName);
				} else {
					llAddress.setVisibility(View.GONE);
				}

				// With hasMargin false, the address and attendee lines get a start margin of zero.
				if (!hasMargin){
					LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) llAddress.getLayoutParams();
					params.setMarginStart(0);
					llAddress.setLayoutParams(params);

					params = (LinearLayout.LayoutParams) llAttendee.getLayoutParams();
					params.setMarginStart(0);
					llAttendee.setLayoutParams(params);
				}
			}






		}

		@OnClick(R.id.ll_view)
		public void OnClick(View view) {
			// A tap notifies the listener only if one is set, the row carries action code 7001 and
			// the item is not a no-event row; the listener then receives the code, the item, the
			// tapped view and the position.
			if (listener != null && actionRow == 7001) {
				if (!((EventItem) data).isNoEvent) {
					listener.onEventControl(7001, data, view, position);
				}

			}
		}

	}
}
