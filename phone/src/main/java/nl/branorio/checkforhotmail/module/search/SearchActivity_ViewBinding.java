/*
 * Connects the search screen's views and listeners to its fields and handlers. The constructor
 * looks up each required view, stores it in the screen's fields, and keeps the switch and every
 * clickable view in this object. unbind later uses those references to remove the listeners it
 * set. unbind also nulls every field it filled, after super.unbind has run.
 */
package nl.branorio.checkforhotmail.module.search;

import android.support.design.widget.CoordinatorLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.alphamailapps.connectmailforoutlook.R;

import nl.branorio.checkforhotmail.element.CustomEditText;
import nl.branorio.checkforhotmail.mvp.BaseActivity_ViewBinding;

/**
 * Binds the search screen's views, the attachment switch and the filter, folder and retry
 * clicks, which all go to OnClick; unbind undoes every step.
 */
public class SearchActivity_ViewBinding<T extends SearchActivity> extends BaseActivity_ViewBinding<T> {
    /**
     * The position of each id here is its slot in clickViews. Adding an id is all it takes to
     * route that view's clicks to OnClick. tv_all, tv_from, tv_to and tv_subject also appear as
     * fields below, so those views are looked up twice.
     */
    private static final int[] CLICKS = {
        R.id.ll_filter, R.id.ll_filter_folder, R.id.iv_filter_folder, R.id.tv_from, R.id.tv_to, R.id.tv_all,
        R.id.tv_subject, R.id.tv_retry_network
    };

    /**
     * Kept so unbind can remove the checked-change listener once the screen's field has been
     * cleared.
     */
    private View viewAttachment;
    /**
     * Sized from CLICKS, so it always has one slot per click id.
     */
    private final View[] clickViews = new View[CLICKS.length];

    public SearchActivity_ViewBinding(final T target, View source) {
        super(target, source);

        // findRequiredViewAsType throws if the id is missing from the layout or the view has
        // another type, so a layout change fails here and not later at first use.
        target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
        target.rvFolderMessage = Utils.findRequiredViewAsType(source, R.id.rv_message, "field 'rvFolderMessage'", RecyclerView.class);
        target.ivFilter = Utils.findRequiredViewAsType(source, R.id.iv_filter, "field 'ivFilter'", ImageView.class);
        target.rlEmpty = Utils.findRequiredViewAsType(source, R.id.rl_empty, "field 'rlEmpty'", RelativeLayout.class);
        target.progressBarLayout = Utils.findRequiredViewAsType(source, R.id.progressBarLayout, "field 'progressBarLayout'", RelativeLayout.class);
        target.llNetworkError = Utils.findRequiredViewAsType(source, R.id.ll_network_error, "field 'llNetworkError'", LinearLayout.class);
        target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipeRefreshLayout, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
        // One lookup serves both the field and the listener, and the description names both for
        // the error message if the view is missing.
        View view = Utils.findRequiredView(source, R.id.sw_attachment, "field 'swAttachment' and method 'OnCheckedChanged'");
        target.swAttachment = Utils.castView(view, R.id.sw_attachment, "field 'swAttachment'", Switch.class);
        viewAttachment = view;
        ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                // Forwards every change of the switch, whether the user or code made it, with the
                // new checked state.
                target.OnCheckedChanged(button, checked);
            }
        });
        target.llFilterSearch = Utils.findRequiredViewAsType(source, R.id.ll_filter_search, "field 'llFilterSearch'", LinearLayout.class);
        target.etSearch = Utils.findRequiredViewAsType(source, R.id.et_search, "field 'etSearch'", CustomEditText.class);
        target.coordinatorLayout = Utils.findRequiredViewAsType(source, R.id.coordinatorLayout, "field 'coordinatorLayout'", CoordinatorLayout.class);
        target.tvAll = Utils.findRequiredViewAsType(source, R.id.tv_all, "field 'tvAll'", TextView.class);
        target.tvFrom = Utils.findRequiredViewAsType(source, R.id.tv_from, "field 'tvFrom'", TextView.class);
        target.tvTo = Utils.findRequiredViewAsType(source, R.id.tv_to, "field 'tvTo'", TextView.class);
        target.tvSubject = Utils.findRequiredViewAsType(source, R.id.tv_subject, "field 'tvSubject'", TextView.class);
        target.llAll = Utils.findRequiredViewAsType(source, R.id.ll_all, "field 'llAll'", LinearLayout.class);
        target.tvFilterFolder = Utils.findRequiredViewAsType(source, R.id.tv_filter_folder, "field 'tvFilterFolder'", TextView.class);
        // Reuses the local view variable. After the loop, clickViews[i] holds the view for
        // CLICKS[i].
        for (int i = 0; i < CLICKS.length; i++) {
            view = Utils.findRequiredView(source, CLICKS[i], "method 'OnClick'");
            clickViews[i] = view;
            // Butter Knife's debouncing listener skips repeat clicks that come in quick
            // succession, so a double tap reaches OnClick once.
            view.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View clicked) {
                    target.OnClick(clicked);
                }
            });
        }
    }

    @Override
    public void unbind() {
        // Kept in a local so the clearing below does not depend on what super.unbind does with
        // this.target.
        T target = this.target;
        super.unbind();

        target.toolbar = null;
        target.rvFolderMessage = null;
        target.ivFilter = null;
        target.rlEmpty = null;
        target.progressBarLayout = null;
        target.llNetworkError = null;
        target.swipeRefreshLayout = null;
        target.swAttachment = null;
        target.llFilterSearch = null;
        target.etSearch = null;
        target.coordinatorLayout = null;
        target.tvAll = null;
        target.tvFrom = null;
        target.tvTo = null;
        target.tvSubject = null;
        target.llAll = null;
        target.tvFilterFolder = null;

        ((CompoundButton) viewAttachment).setOnCheckedChangeListener(null);
        // Clearing the references lets the views be collected with their layout once the screen is
        // gone.
        viewAttachment = null;
        // Removes each click listener before dropping the view, so a view that outlives the screen
        // no longer calls into it.
        for (int i = 0; i < clickViews.length; i++) {
            clickViews[i].setOnClickListener(null);
            clickViews[i] = null;
        }
    }
}
