/*
 * Connects the activity's annotated fields and click handler to the inflated layout. The
 * constructor looks up each required view by id as the field's type and assigns it to the target,
 * then attaches a debouncing click listener on the action bar container that calls
 * onClickChangeView. unbind undoes this: it clears the four fields, removes the listener and drops
 * the stored view.
 */
package nl.branorio.checkforhotmail.module.event.eventview;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.alphamailapps.connectmailforoutlook.R;

import nl.branorio.checkforhotmail.mvp.BaseActivity_ViewBinding;

public class EventViewActivity_ViewBinding<T extends EventViewActivity> extends BaseActivity_ViewBinding<T> {
  /**
   * Kept only so that unbind can remove the click listener set on it.
   */
  private View rlActionBarView;

  public EventViewActivity_ViewBinding(final T target, View source) {
    super(target, source);

    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.titleActionBar = Utils.findRequiredViewAsType(source, R.id.titleActionBar, "field 'titleActionBar'", TextView.class);
    target.subtitleActionBar = Utils.findRequiredViewAsType(source, R.id.subtitleActionBar, "field 'subtitleActionBar'", TextView.class);
    target.mContainer = Utils.findRequiredViewAsType(source, R.id.fragmentEventContainer, "field 'mContainer'", FrameLayout.class);
    View view;
    // findRequiredView fails if the id is missing from the layout, with a message naming the
    // method it was bound for.
    view = Utils.findRequiredView(source, R.id.rlActionBar, "method 'onClickChangeView'");
    rlActionBarView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClickChangeView(clickedView);
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;

    super.unbind();
    target.toolbar = null;
    target.titleActionBar = null;
    target.subtitleActionBar = null;
    target.mContainer = null;

    // Removing the listener keeps the view from holding a reference back to the target after
    // unbind.
    rlActionBarView.setOnClickListener(null);
    rlActionBarView = null;
  }
}
