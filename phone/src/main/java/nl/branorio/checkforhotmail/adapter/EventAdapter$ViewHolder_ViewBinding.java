/*
 * Binds the eleven view fields of EventAdapter.ViewHolder to an event row's layout and sends taps
 * on the ll_view area to the holder's OnClick method. unbind clears the fields, detaches the click
 * listener and then clears target, so any later unbind call throws.
 */
package nl.branorio.checkforhotmail.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.alphamailapps.connectmailforoutlook.R;

public class EventAdapter$ViewHolder_ViewBinding<T extends EventAdapter.ViewHolder> implements Unbinder {
	protected T target;

	private View llView;

	public EventAdapter$ViewHolder_ViewBinding(final T target, View source) {
		this.target = target;

		View view;
		target.ivStatus = Utils.findRequiredViewAsType(source, R.id.iv_status, "field 'ivStatus'", ImageView.class);
		target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
		target.tvTime = Utils.findRequiredViewAsType(source, R.id.tv_time, "field 'tvTime'", TextView.class);
		target.ivAttendee = Utils.findRequiredViewAsType(source, R.id.iv_attendee, "field 'ivAttendee'", ImageView.class);
		target.tvAttendee = Utils.findRequiredViewAsType(source, R.id.tv_attendee, "field 'tvAttendee'", TextView.class);
		target.ivSchedule = Utils.findRequiredViewAsType(source, R.id.iv_schedule, "field 'ivSchedule'", ImageView.class);
		target.llAddress = Utils.findRequiredViewAsType(source, R.id.ll_address, "field 'llAddress'", LinearLayout.class);
		target.tvAddress = Utils.findRequiredViewAsType(source, R.id.tv_address, "field 'tvAddress'", TextView.class);
		// These three are plain View fields, so they are fetched without a type check and any view
		// type with this id is accepted.
		target.llSubject = Utils.findRequiredView(source, R.id.ll_subject, "field 'llSubject'");
		target.llAttendee = Utils.findRequiredView(source, R.id.ll_attendee, "field 'llAttendee'");
		target.llNoEvent = Utils.findRequiredView(source, R.id.ll_no_event, "field 'llNoEvent'");
		view = Utils.findRequiredView(source, R.id.ll_view, "method 'OnClick'");
		// The tapped view is kept so that unbind can remove its listener.
		llView = view;
		// The debouncing listener drops a tap that arrives before the previous one has been
		// handled.
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View v) {
				target.OnClick(v);
			}
		});
	}

	@Override
	public void unbind() {
		T target = this.target;
		if (target == null) throw new IllegalStateException("Bindings already cleared.");

		target.ivStatus = null;
		target.tvTitle = null;
		target.tvTime = null;
		target.ivAttendee = null;
		target.tvAttendee = null;
		target.ivSchedule = null;
		target.llAddress = null;
		target.tvAddress = null;
		target.llSubject = null;
		target.llAttendee = null;
		target.llNoEvent = null;

		// The listener is removed before the reference is dropped, so the view no longer points
		// back at the holder.
		llView.setOnClickListener(null);
		llView = null;

		this.target = null;
	}
}
