/*
 * Binds AllFilesActivity's view fields and its two tab click handlers from the inflated layout,
 * and clears them again on unbind. Each required lookup fails with an error naming the field or
 * method when the id is absent or the view has the wrong type. Both tab rows get a
 * DebouncingOnClickListener that forwards to onClickTabAttach, which tells the tabs apart by the
 * clicked view's id.
 */
package nl.branorio.checkforhotmail.module.file.all;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.alphamailapps.connectmailforoutlook.R;

import nl.branorio.checkforhotmail.element.AmosViewPager;
import nl.branorio.checkforhotmail.mvp.BaseActivity_ViewBinding;

public class AllFilesActivity_ViewBinding<T extends AllFilesActivity> extends BaseActivity_ViewBinding<T> {

    /**
     * The tab views are kept only so unbind can detach their click listeners.
     */
    private View allFilesTab;
    private View offlineFilesTab;

    public AllFilesActivity_ViewBinding(final T target, View source) {
        super(target, source);
        target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
        target.mViewpager = Utils.findRequiredViewAsType(source, R.id.viewPager, "field 'mViewpager'", AmosViewPager.class);
        target.llOneDriveHeader = Utils.findRequiredViewAsType(source, R.id.ll_onedrive_header, "field 'llOneDriveHeader'", LinearLayout.class);
        // The indicators are bound as plain Views, so any view type works for those ids.
        target.indicatorAllFile = Utils.findRequiredView(source, R.id.view_indicator_all_file, "field 'indicatorAllFile'");
        target.indicatorOfflineFile = Utils.findRequiredView(source, R.id.view_indicator_offline_file, "field 'indicatorOfflineFile'");
        target.tvAllFile = Utils.findRequiredViewAsType(source, R.id.tv_all_file, "field 'tvAllFile'", TextView.class);
        target.tvOfflineFile = Utils.findRequiredViewAsType(source, R.id.tv_offline_file, "field 'tvOfflineFile'", TextView.class);
        View view;
        allFilesTab = view = Utils.findRequiredView(source, R.id.ll_all_file, "method 'onClickTabAttach'");
        // The debouncing listener ignores clicks arriving in quick succession, so a double tap
        // triggers one tab switch.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onClickTabAttach(view);
            }
        });
        offlineFilesTab = view = Utils.findRequiredView(source, R.id.ll_offline_file, "method 'onClickTabAttach'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onClickTabAttach(view);
            }
        });
    }

    @Override
    public void unbind() {
        // The local copy keeps the target reachable for the field resets that follow super.unbind.
        T target = this.target;
        super.unbind();
        target.toolbar = null;
        target.mViewpager = null;
        target.llOneDriveHeader = null;
        target.indicatorAllFile = null;
        target.indicatorOfflineFile = null;
        target.tvAllFile = null;
        target.tvOfflineFile = null;
        // Clearing the listeners drops the references to the activity that the anonymous listeners
        // hold through the tab views.
        allFilesTab.setOnClickListener(null);
        allFilesTab = null;
        offlineFilesTab.setOnClickListener(null);
        offlineFilesTab = null;
    }
}
