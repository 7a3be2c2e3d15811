/*
 * Shows a calendar as a horizontal pager in which each page covers seven consecutive entries of
 * the presenter's day list, so page and day indexes convert by dividing or multiplying by 7. The
 * presenter owns the day list and the current day index. The fragment reads both to position the
 * pager, writes the index back whenever a page is selected, and titles the activity after that
 * page's first day.
 */
package nl.branorio.checkforhotmail.module.event.eventview.week.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;

import com.alphamailapps.connectmailforoutlook.R;

import java.util.List;

import nl.branorio.checkforhotmail.adapter.WeekPagerAdapter;
import nl.branorio.checkforhotmail.element.AmosViewPager;
import nl.branorio.checkforhotmail.module.event.eventview.EventViewActivity;
import nl.branorio.checkforhotmail.module.event.eventview.model.DayItem;
import nl.branorio.checkforhotmail.module.event.eventview.week.viewpager.WeekFragment;
import nl.branorio.checkforhotmail.module.event.eventview.week.viewpager.WeekComponent;
import nl.branorio.checkforhotmail.module.event.eventview.week.viewpager.WeekModule;
import nl.branorio.checkforhotmail.mvp.MvpFragment;
import nl.branorio.checkforhotmail.util.AnalyticsUtils;
import nl.branorio.checkforhotmail.util.DateUtils2;

public class WeekEventFragment extends MvpFragment<EventViewActivity, WeekEventPresenter> implements ViewPager.OnPageChangeListener, WeekEventContract.View<WeekEventPresenter> {

    /**
     * Kept apart from the fragment manager's tag; newInstance sets it and getFragmentTag reads it
     * back.
     */
    private String tag;
    @BindView(R.id.pager)
    AmosViewPager pager;

    private WeekPagerAdapter adapter;

    public static WeekEventFragment newInstance(Bundle args){
        WeekEventFragment fragment = new WeekEventFragment();
        fragment.setArguments(args);
        fragment.setTag("tag_week_fragment");
        return fragment;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getFragmentTag(){
        return tag;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Enables options-menu callbacks before handing view creation to MvpFragment.
        setHasOptionsMenu(true);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_event_week_view;
    }

    @Override
    public void onViewReady(View view) {
        AnalyticsUtils.logEvent(activity, "Calendar_weekoverview");
        // presenter.start runs before initPager, so the adapter is built from the day list and
        // indexes the presenter holds once started.
        presenter.start();
        initPager();
    }

    @Override
    protected void injectDependencies() {
        WeekComponent.builder().appComponent(getAppComponent())
                .weekModule(new WeekModule(this))
                .build().inject(this);
    }

    // One pager page per week of seven days.
    private void initPager() {
        adapter = new WeekPagerAdapter(getChildFragmentManager(), presenter.getDays());
        pager.setAdapter(adapter);
        // Integer division maps a day to its week page: current day index 17 opens page 2, which
        // covers days 14 to 20.
        pager.setCurrentItem(presenter.getCurrentDayIndex()/7);
        // Added after the initial setCurrentItem, so opening on the current week does not reach
        // onPageSelected.
        pager.addOnPageChangeListener(this);
    }

    public List<DayItem> getDays(){
        return presenter.getDays();
    }

    // Reloads every page, or only the page of the current week.
    public void refreshFragments(boolean onlyCurrentPage) {
        for (Fragment fragment: getChildFragmentManager().getFragments()){
            // Skips null entries the child fragment manager's list may hold.
            if (fragment == null){
                continue;
            }
            // Every child fragment is treated as a WeekFragment page.
            WeekFragment weekFragment = (WeekFragment) fragment;
            if (!onlyCurrentPage){
                weekFragment.reloadEvents();
            } else if (weekFragment.getPagePosition() == presenter.getCurrentDayIndex()/7){
                weekFragment.reloadEvents();
                break;
            }
        }
    }

    public void scrollToToday() {
        // Uses the same day-to-page mapping as initPager; the stored current day index changes
        // only when onPageSelected then fires.
        pager.setCurrentItem(presenter.getTodayIndex()/7);
    }

    /**
     * No per-frame work is needed; only page selection matters here.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Stores the first day of the selected week: page 3 becomes day index 21, and that same
        // entry's date forms the title.
        presenter.setCurrentDayIndex(position * 7);
        String title = DateUtils2.formatDate(presenter.getDays().get(position * 7).getDate(), DateUtils2.getDateFormat(activity));
        activity.setTitle(title);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
