/*
 * Connects SwipeActionsSettingActivity to its layout. It finds the toolbar and both subtitle views
 * and assigns them to the activity. It attaches debouncing click listeners to the right and left
 * rows, which call onSwipeRight and onSwipeLeft, so a rapid double tap does not fire the handler
 * twice. The row views are kept here so unbind can remove their listeners. unbind then releases
 * the rows and clears the activity's view fields after the base unbind.
 */
package nl.branorio.checkforhotmail.module.setting.swipeactions;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.alphamailapps.connectmailforoutlook.R;

import nl.branorio.checkforhotmail.mvp.BaseActivity_ViewBinding;

public class SwipeActionsSettingActivity_ViewBinding<T extends SwipeActionsSettingActivity> extends
        BaseActivity_ViewBinding<T> {
    /**
     * Held only so unbind can detach the listeners attached in the constructor.
     */
    private View swipeRightRow;
    private View swipeLeftRow;

    public SwipeActionsSettingActivity_ViewBinding(final T target, View source) {
        super(target, source);

        target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
        target.subtitleSwipeRight = Utils.findRequiredViewAsType(source, R.id.subtitleSwipeRight, "field 'subtitleSwipeRight'", TextView.class);
        target.subtitleSwipeLeft = Utils.findRequiredViewAsType(source, R.id.subtitleSwipeLeft, "field 'subtitleSwipeLeft'", TextView.class);
        View view;
        // The description string names the bound method in the error raised when the row id is
        // missing.
        view = Utils.findRequiredView(source, R.id.rlSwipeRight, "method 'onSwipeRight'");
        swipeRightRow = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onSwipeRight();
            }
        });
        view = Utils.findRequiredView(source, R.id.rlSwipeLeft, "method 'onSwipeLeft'");
        swipeLeftRow = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onSwipeLeft();
            }
        });
    }

    @Override
    public void unbind() {
        // Captured before super.unbind so the activity's fields can still be cleared afterwards.
        T target = this.target;

        super.unbind();

        target.toolbar = null;
        target.subtitleSwipeRight = null;
        target.subtitleSwipeLeft = null;

        // Removing the listeners means the rows no longer reference the activity through the
        // anonymous listeners.
        swipeRightRow.setOnClickListener(null);
        swipeRightRow = null;
        swipeLeftRow.setOnClickListener(null);
        swipeLeftRow = null;
    }
}
