/*
 * Finds the fragment's four views in the inflated layout by id, assigns them to its fields, and
 * sends clicks on the connect button through a debouncing listener to loginWithOnedrive. unbind
 * clears those fields and the click listener, and it may be called only once.
 */
package nl.branorio.checkforhotmail.module.file.recent.fragment;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.alphamailapps.connectmailforoutlook.R;

public class RecentFileFragment_ViewBinding<T extends RecentFileFragment> implements Unbinder {
    protected T fragment;

    private View connectButtonListener;

    public RecentFileFragment_ViewBinding(final T fragment, View source) {
        this.fragment = fragment;

        fragment.rvAccount = Utils.findRequiredViewAsType(source, R.id.rv_account, "field 'rvAccount'", RecyclerView.class);
        fragment.rvEmpty = Utils.findRequiredView(source, R.id.rl_empty, "field 'rvEmpty'");
        fragment.tvNoEmail = Utils.findRequiredViewAsType(source, R.id.tv_no_email, "field 'tvNoEmail'", TextView.class);

        // A required lookup fails if the id is absent, and the description string names the field
        // and method in that failure.
        View connectBtn = Utils.findRequiredView(source, R.id.btnConnectOnedrive, "field 'btnConnectOnedrive' and method 'loginWithOnedrive'");
        fragment.btnConnectOnedrive = connectBtn;
        this.connectButtonListener = connectBtn;
        connectBtn.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View v) {
				fragment.loginWithOnedrive();
			}
		});
    }

	@Override
    public void unbind() {
        T fragment = this.fragment;
        // A second unbind finds the fragment already null and throws.
        if (fragment == null) throw new IllegalStateException("Bindings already cleared.");

        fragment.rvAccount = null;
        fragment.rvEmpty = null;
        fragment.tvNoEmail = null;
        fragment.btnConnectOnedrive = null;

        connectButtonListener.setOnClickListener(null);
        connectButtonListener = null;

        this.fragment = null;
    }
}
