/*
 * Binds the three fields of EventAdapter.ViewHeaderHolder, the center dot and the two date labels,
 * to views in the header layout. It attaches no click listener, and unbind nulls the fields and
 * throws if it is called a second time.
 */
package nl.branorio.checkforhotmail.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.alphamailapps.connectmailforoutlook.R;

public class EventAdapter$ViewHeaderHolder_ViewBinding<T extends EventAdapter.ViewHeaderHolder> implements Unbinder {
	protected T target;

	public EventAdapter$ViewHeaderHolder_ViewBinding(T target, View source) {
		this.target = target;

		target.ivCenter = Utils.findRequiredViewAsType(source, R.id.iv_center, "field 'ivCenter'", ImageView.class);
		target.tvDateName = Utils.findRequiredViewAsType(source, R.id.tv_date_name, "field 'tvDateName'", TextView.class);
		target.tvDate = Utils.findRequiredViewAsType(source, R.id.tv_date, "field 'tvDate'", TextView.class);
	}

	@Override
	public void unbind() {
		T target = this.target;
		if (target == null) throw new IllegalStateException("Bindings already cleared.");

		target.ivCenter = null;
		target.tvDateName = null;
		target.tvDate = null;

		this.target = null;
	}
}
