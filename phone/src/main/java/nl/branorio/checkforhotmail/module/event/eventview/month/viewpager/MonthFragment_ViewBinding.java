/*
 * Binds the fragment's day-header and month layouts from the inflated view on construction,
 * failing if either id is missing or has another type. unbind clears both fields and the target; a
 * second call throws IllegalStateException.
 */
package nl.branorio.checkforhotmail.module.event.eventview.month.viewpager;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.alphamailapps.connectmailforoutlook.R;

public class MonthFragment_ViewBinding<T extends MonthFragment> implements Unbinder {
	protected T target;

	public MonthFragment_ViewBinding(T target, View source) {
		this.target = target;

		target.llDayHeader = Utils.findRequiredViewAsType(source, R.id.llDayHeader, "field 'llDayHeader'", LinearLayout.class);
		target.llMonth = Utils.findRequiredViewAsType(source, R.id.ll_month, "field 'llMonth'", LinearLayout.class);
	}

	@Override
	public void unbind() {
		T target = this.target;
		if (target == null) throw new IllegalStateException("Bindings already cleared.");

		target.llDayHeader = null;
		target.llMonth = null;

		this.target = null;
	}
}
