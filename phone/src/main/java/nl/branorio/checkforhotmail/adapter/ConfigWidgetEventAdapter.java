/*
 * Shows each account with a collapsible list of its calendars, one checkbox per calendar. bindData
 * rebuilds the calendar rows from an AccountCalendarSelection, expand flips that object's expanded
 * flag, and each checkbox writes back into the same object. The open state and the checked
 * calendars therefore live in the data list, not in the views.
 */
package nl.branorio.checkforhotmail.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alphamailapps.connectmailforoutlook.R;

import nl.branorio.checkforhotmail.common.base.adapter.BaseRecyclerViewAdapter;
import nl.branorio.checkforhotmail.common.base.adapter.BaseRecyclerHolder;
import nl.branorio.checkforhotmail.module.widget.event.AccountCalendarSelection;
import nl.branorio.checkforhotmail.util.EventColors;

public class ConfigWidgetEventAdapter extends BaseRecyclerViewAdapter<AccountCalendarSelection, BaseRecyclerHolder<AccountCalendarSelection>> {
	@Override
	protected int itemLayout() {
		return R.layout.item_account_widget;
	}

	@Override
	protected BaseRecyclerHolder getViewHolder(View itemView) {
		return newViewHolder(itemView);
	}

	/**
	 * Protected, so a subclass can override it to supply another holder.
	 */
	protected ViewHolder newViewHolder(View itemView) {
		return new ViewHolder(itemView);
	}

	static class ViewHolder extends BaseRecyclerHolder<AccountCalendarSelection> {

		@BindView(R.id.txtEmail)
		TextView tvEmail;

		@BindView(R.id.iv_arrow)
		ImageView ivArrow;

		@BindView(R.id.ll_calendar)
		LinearLayout llCalendar;

		@BindView(R.id.iv_status)
		ImageView ivStatus;

		ViewHolder(View itemView) {
			super(itemView);
		}

		@Override
		public void bindData(AccountCalendarSelection data, int position) {
			super.bindData(data, position);

			// The arrow and the calendar list follow the stored flag, so a recycled holder shows
			// its new item's state rather than the last one it displayed.
			if (data.expanded) {
				ivArrow.setImageResource(R.drawable.ic_arrow_up_grey_c7);
				llCalendar.setVisibility(View.VISIBLE);
			} else {
				ivArrow.setImageResource(R.drawable.ic_arrow_down_grey_c7);
				llCalendar.setVisibility(View.GONE);
			}

			tvEmail.setText(data.account.getEmail());

			// A recycled holder still holds the rows of its previous account
			llCalendar.removeAllViews();
			for (int i = 0; i < data.calendars.size(); i++) {
				llCalendar.addView(createCalendarRow(LayoutInflater.from(context), llCalendar, data, i));
			}

			// This dot and the default calendar's row are both keyed by the account email, so they
			// get the same color.
			ivStatus.setImageResource(EventColors.getColorDrawable(data.account.getEmail()));
		}

		@OnClick(R.id.ll_parent)
		public void expand(View view) {
			// The flag is written to the data as well as the views, so the open or closed state
			// survives the row being rebound.
			if (this.data.expanded) {
				this.data.expanded = false;
				llCalendar.setVisibility(View.GONE);
				ivArrow.setImageResource(R.drawable.ic_arrow_down_grey_c7);
			} else {
				this.data.expanded = true;
				llCalendar.setVisibility(View.VISIBLE);
				ivArrow.setImageResource(R.drawable.ic_arrow_up_grey_c7);
			}
		}

		private View createCalendarRow(LayoutInflater inflater, ViewGroup viewGroup, AccountCalendarSelection data, int i) {
			View view = inflater.inflate(R.layout.item_calendar_widget, viewGroup, false);
			ImageView ivStatus = ButterKnife.findById(view, R.id.iv_status);
			TextView tvCalendarName = ButterKnife.findById(view, R.id.txtCalendarName);
			CheckBox cbCalendar = ButterKnife.findById(view, R.id.cbCalendar);
			// The default calendar is shown and colored by the account's email
			java.lang.String emailColor = data.calendars.get(i).calendar.isDefaultCalendar ? data.account.getEmail() : data.calendars.get(i).calendar.id;
			// For a default calendar the color key is the account email; any other calendar is
			// keyed by its own id.
			ivStatus.setBackgroundResource(EventColors.getColorDrawable(emailColor));
			// The label follows the same rule: the email for the default calendar, otherwise the
			// calendar's name.
			tvCalendarName.setText(data.calendars.get(i).calendar.isDefaultCalendar ? data.account.getEmail() : data.calendars.get(i).calendar.name);
			cbCalendar.setOnCheckedChangeListener(null);
			// The stored value is applied before the listener is attached, so restoring it does
			// not call onCalendarChecked.
			cbCalendar.setChecked(data.calendars.get(i).checked);
			// The lambda captures this row's index i, which must stay a valid index into
			// data.calendars while the row is shown.
			cbCalendar.setOnCheckedChangeListener((button, checked) -> onCalendarChecked(data, i, button, checked));
			return view;
		}

		/**
		 * Stores the new checked state in the shared selection model and redraws nothing.
		 */
		static void onCalendarChecked(AccountCalendarSelection data, int calendarPos, CompoundButton button, boolean checked) {
			data.calendars.get(calendarPos).checked = checked;
		}
	}
}
