/*
 * Binds the four view fields of ConfigWidgetEventAdapter.ViewHolder to their ids in the item view
 * and sends taps on the ll_parent row to the holder's expand method; unbind undoes both and may
 * run only once.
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

public class ConfigWidgetEventAdapter$ViewHolder_ViewBinding<T extends ConfigWidgetEventAdapter.ViewHolder> implements Unbinder {
	protected T target;

	private View llParent;

	public ConfigWidgetEventAdapter$ViewHolder_ViewBinding(final T target, View source) {
		this.target = target;

		View view;
		// Each lookup throws if the id is missing or the view has another type, and the quoted
		// field name appears in that error.
		target.tvEmail = Utils.findRequiredViewAsType(source, R.id.txtEmail, "field 'tvEmail'", TextView.class);
		target.ivArrow = Utils.findRequiredViewAsType(source, R.id.iv_arrow, "field 'ivArrow'", ImageView.class);
		target.llCalendar = Utils.findRequiredViewAsType(source, R.id.ll_calendar, "field 'llCalendar'", LinearLayout.class);
		target.ivStatus = Utils.findRequiredViewAsType(source, R.id.iv_status, "field 'ivStatus'", ImageView.class);
		view = Utils.findRequiredView(source, R.id.ll_parent, "method 'expand'");
		llParent = view;
		// The debouncing listener drops a tap that arrives before the previous one has been
		// handled.
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View v) {
				target.expand(v);
			}
		});
	}

	@Override
	public void unbind() {
		T target = this.target;
		// A second unbind fails here, because the first one clears target at its end.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");

		target.tvEmail = null;
		target.ivArrow = null;
		target.llCalendar = null;
		target.ivStatus = null;

		llParent.setOnClickListener(null);
		llParent = null;

		this.target = null;
	}
}
