/*
 * Binds ViewAllFilesFragment's six view fields from the inflated layout and clears them on unbind.
 * Each lookup fails with an error naming the field when the id is missing or the view has another
 * type.
 */
package nl.branorio.checkforhotmail.module.file.all.fragment;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.alphamailapps.connectmailforoutlook.R;

public class ViewAllFilesFragment_ViewBinding<T extends ViewAllFilesFragment> implements Unbinder {
    /**
     * Non-null exactly while the bindings are live; unbind sets it to null last.
     */
    protected T target;

    public ViewAllFilesFragment_ViewBinding(T target, View source) {
        this.target = target;
        target.llNavigation = Utils.findRequiredViewAsType(source, R.id.ll_navigation, "field 'llNavigation'", LinearLayout.class);
        target.txtNavigation = Utils.findRequiredViewAsType(source, R.id.txtNavigation, "field 'txtNavigation'", TextView.class);
        target.rvAllFiles = Utils.findRequiredViewAsType(source, R.id.rv_all_files, "field 'rvAllFiles'", RecyclerView.class);
        // rl_empty is bound as a plain View, so any view type works for that id.
        target.rvEmpty = Utils.findRequiredView(source, R.id.rl_empty, "field 'rvEmpty'");
        target.tvNoEmail = Utils.findRequiredViewAsType(source, R.id.tv_no_email, "field 'tvNoEmail'", TextView.class);
        target.progressBarLayout = Utils.findRequiredViewAsType(source, R.id.progressBarLayout, "field 'progressBarLayout'", RelativeLayout.class);
    }

    @Override
    public void unbind() {
        T target = this.target;
        // A second unbind throws instead of quietly clearing fields of a target that is already
        // gone.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target.llNavigation = null;
        this.target.txtNavigation = null;
        this.target.rvAllFiles = null;
        this.target.rvEmpty = null;
        this.target.tvNoEmail = null;
        this.target.progressBarLayout = null;
        this.target = null;
    }
}
