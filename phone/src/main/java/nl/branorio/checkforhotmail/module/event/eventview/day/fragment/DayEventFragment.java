/*
 * Builds the calendar's day view: a horizontal strip of header days above a ViewPager that has one
 * DayFragment page per day, with both fed from the same presenter.getDays() list. onViewReady
 * builds the header first and the pager second. A header event control of type 4001 moves the
 * pager. Each page change marks the header selection, scrolls the strip and retitles the activity.
 * The presenter's current position records the page selected last. refreshFragments and goToToday
 * let the host reload pages or jump to the presenter's today position.
 */
package nl.branorio.checkforhotmail.module.event.eventview.day.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;

import com.alphamailapps.connectmailforoutlook.R;

import java.util.List;

import nl.branorio.checkforhotmail.adapter.DayPagerAdapter;
import nl.branorio.checkforhotmail.adapter.HeaderDayAdapter;
import nl.branorio.checkforhotmail.common.base.data.BaseItem;
import nl.branorio.checkforhotmail.common.listener.OnEventControl;
import nl.branorio.checkforhotmail.element.AmosViewPager;
import nl.branorio.checkforhotmail.module.event.eventview.EventViewActivity;
import nl.branorio.checkforhotmail.module.event.eventview.model.DayItem;
import nl.branorio.checkforhotmail.module.event.eventview.day.viewpager.DayFragment;
import nl.branorio.checkforhotmail.mvp.MvpFragment;
import nl.branorio.checkforhotmail.util.AnalyticsUtils;
import nl.branorio.checkforhotmail.util.CalendarLayoutUtils;
import nl.branorio.checkforhotmail.util.DateUtils2;

public class DayEventFragment extends MvpFragment<EventViewActivity, DayEventPresenter>
        implements ViewPager.OnPageChangeListener,
        OnEventControl, DayEventContract.View<DayEventPresenter> {
    /**
     * Holds the DayItems shown in the strip; selectHeaderDay flips their selected flags and
     * rebinds the changed rows.
     */
    private HeaderDayAdapter headerAdapter;
    private DayPagerAdapter pagerAdapter;
    /**
     * Kept as a field so scrollToPosition can call scrollToPositionWithOffset, which the plain
     * RecyclerView does not offer.
     */
    private LinearLayoutManager layoutManager;
    /**
     * Set to "tag_day_fragment" by newInstance and only read back through getFragmentTag.
     */
    private String tag;

    @BindView(R.id.rv_day_view_header)
    RecyclerView rvHeaderDay;

    @BindView(R.id.pager)
    AmosViewPager pager;

    /**
     * Arguments are passed to the fragment as they are; the tag is fixed here, so every instance
     * gets the same tag.
     */
    public static DayEventFragment newInstance(Bundle args) {
        DayEventFragment fragment = new DayEventFragment();
        fragment.setArguments(args);
        fragment.setFragmentTag("tag_day_fragment");
        return fragment;
    }

    public void setFragmentTag(String tag) {
        this.tag = tag;
    }

    public String getFragmentTag() {
        return tag;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Lets the host deliver options-menu callbacks to this fragment.
        setHasOptionsMenu(true);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_event_day_view;
    }

    @Override
    public void onViewReady(View view) {
        initHeader();
        initPager();
        AnalyticsUtils.logScreen(activity, "Calendar_dayoverview");
    }

    @Override
    protected void injectDependencies() {
        // Builds the component with this fragment as the view given to DayEventModule, then
        // injects this fragment's fields, such as presenter.
        DayEventComponent
                .builder().appComponent(getAppComponent())
                .dayEventModule(new DayEventModule(this))
                .build()
                .inject(this);
    }

    /**
     * Pager pages are indexed by presenter.getDays(). Header items are selected by that same index
     * in selectHeaderDay, so both lists must stay in the same order.
     */
    private void initPager() {
        pagerAdapter = new DayPagerAdapter(getChildFragmentManager(), presenter.getDays());
        pager.setAdapter(pagerAdapter);
        // Set before the listener is added, so placing the first page does not run onPageSelected
        // and selectHeaderDay against header items that may not be loaded yet.
        pager.setCurrentItem(presenter.getCurrentPosition());
        pager.addOnPageChangeListener(this);
    }

    private void initHeader() {
        // DAY mode tells the header adapter to lay out single days.
        headerAdapter = new HeaderDayAdapter(activity, CalendarLayoutUtils.CalendarViewMode.DAY);
        layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
        rvHeaderDay.setLayoutManager(layoutManager);
        rvHeaderDay.setHasFixedSize(true);
        rvHeaderDay.setAdapter(headerAdapter);
        headerAdapter.setListener(this);

        // Called after the adapter is attached, so the header days delivered to setHeaderDays have an
        // adapter to go into.
        presenter.loadHeaderDays();
    }

    @Override
    public void setHeaderDays(List<DayItem> dayItems) {
        // Items are added to what the adapter already holds, so header indexes line up with pager
        // indexes only if this runs once per load.
        headerAdapter.addAllItems(dayItems);
    }

    @Override
    public void scrollToPosition(int position) {
        // Offset 0 places the start of the target item at the start of the strip.
        layoutManager.scrollToPositionWithOffset(position, 0);
    }

    @Override
    public void onEventControl(int type, BaseItem item, View view, int pos) {
        // Only type 4001 is acted on; pos is used directly as a pager index, so header and pager
        // positions must match.
        switch (type) {
            case 4001: {
                pager.setCurrentItem(pos);
            }
            break;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * selectHeaderDay runs first because it still needs the previous current position from the
     * presenter.
     */
    @Override
    public void onPageSelected(int position) {
        // select this day on header
        selectHeaderDay(position);

        // set title
        DayItem dayItem = presenter.getDays().get(position);
        // The title is the selected page's date, formatted with the activity's title date format.
        String day = DateUtils2.formatDate(dayItem.getDate(), DateUtils2.getTitleDateFormat(activity));
        activity.setTitle(day);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    private void selectHeaderDay(int position) {
        // Read before setCurrentPosition at the end of this method. For example, a move from page
        // 3 to page 4 deselects item 3, selects item 4 and rebinds both rows.
        int oldPosition = presenter.getCurrentPosition();
        ((DayItem) headerAdapter.getItemAt(oldPosition)).setSelected(false);
        ((DayItem) headerAdapter.getItemAt(position)).setSelected(true);
        headerAdapter.notifyItemChanged(oldPosition);
        headerAdapter.notifyItemChanged(position);

        // scroll header item
        int index = presenter.getHeaderPosition(CalendarLayoutUtils.getFirstDayOfWeek(), presenter.getDays().get(position));
        if (index < 0) {
            index = 0;
        }
        scrollToPosition(index);
        // Stored last, so the next page change treats this page as the old selection.
        presenter.setCurrentPosition(position);
    }

    /**
     * Refresh fragments in ViewPager
     *
     * @param currentOnly true: only the fragment at the current position, false: all fragments
     */
    public void refreshFragments(boolean currentOnly) {
        // Each child is cast to DayFragment, so the pager must be this fragment's only source of
        // child fragments; null slots in the list are skipped.
        for (Fragment fragment : getChildFragmentManager().getFragments()) {
            if (fragment == null) {
                continue;
            }
            DayFragment dayFragment = (DayFragment) fragment;
            if (!currentOnly) {
                dayFragment.reloadEvents();
            } else if (dayFragment.getPosition() == presenter.getCurrentPosition()) {
                dayFragment.reloadEvents();
                // Only one page carries the current position, so the search stops at the first
                // match.
                break;
            }
        }
    }

    public void goToToday() {
        pager.setCurrentItem(presenter.getTodayPosition());
        // The explicit scroll also covers the case where today is already the current page,
        // because ViewPager reports no page selection when the item does not change.
        scrollToPosition(presenter.getHeaderPosition(CalendarLayoutUtils.getFirstDayOfWeek(),
                presenter.getDays().get(presenter.getTodayPosition())));
    }
}
