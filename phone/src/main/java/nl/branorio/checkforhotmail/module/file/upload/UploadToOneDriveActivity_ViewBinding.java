/*
 * Wires UploadToOneDriveActivity's view fields to views in the given source layout and makes taps
 * on the selected-folder label call uploadFile; unbind undoes both, nulling the fields and
 * detaching the listener.
 */
package nl.branorio.checkforhotmail.module.file.upload;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.alphamailapps.connectmailforoutlook.R;

import nl.branorio.checkforhotmail.mvp.BaseActivity_ViewBinding;

public class UploadToOneDriveActivity_ViewBinding<T extends UploadToOneDriveActivity> extends BaseActivity_ViewBinding<T> {
  /**
   * Kept separately so unbind can still detach the click listener after the target's
   * txtSelectedFolder field is set to null.
   */
  private View viewSelectedFolder;

  public UploadToOneDriveActivity_ViewBinding(final T target, View source) {
    super(target, source);

    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.rvFolder = Utils.findRequiredViewAsType(source, R.id.rvFolder, "field 'rvFolder'", RecyclerView.class);
    View view;
    // One lookup serves both the field and the click handler, and the description string names
    // both, which is what a missing-view error would report.
    view = Utils.findRequiredView(source, R.id.txtSelectedFolder, "field 'txtSelectedFolder' and method 'uploadFile'");
    target.txtSelectedFolder = Utils.castView(view, R.id.txtSelectedFolder, "field 'txtSelectedFolder'", TextView.class);
    viewSelectedFolder = view;
    // The debouncing listener ignores taps that arrive in quick succession, so a double tap does
    // not call uploadFile twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.uploadFile();
      }
    });
    target.txtNavigation = Utils.findRequiredViewAsType(source, R.id.txtNavigation, "field 'txtNavigation'", TextView.class);
    target.progressBarLayout = Utils.findRequiredView(source, R.id.progressBarLayout, "field 'progressBarLayout'");
    target.chooseAccountLayout = Utils.findRequiredViewAsType(source, R.id.chooseAccountLayout, "field 'chooseAccountLayout'", LinearLayout.class);
    target.chooseFolderLayout = Utils.findRequiredView(source, R.id.chooseFolderLayout, "field 'chooseFolderLayout'");
  }

  @Override
  public void unbind() {
    // The target is read into a local before super.unbind so its fields can be cleared afterwards.
    UploadToOneDriveActivity target = (UploadToOneDriveActivity) this.target;
    super.unbind();

    target.toolbar = null;
    target.rvFolder = null;
    target.txtSelectedFolder = null;
    target.txtNavigation = null;
    target.progressBarLayout = null;
    target.chooseAccountLayout = null;
    target.chooseFolderLayout = null;

    viewSelectedFolder.setOnClickListener(null);
    viewSelectedFolder = null;
  }
}
