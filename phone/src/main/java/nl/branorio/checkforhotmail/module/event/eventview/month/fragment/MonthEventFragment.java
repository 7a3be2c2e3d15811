/*
 * Shows the calendar month by month in a swipeable pager of month pages. When the view is ready,
 * the presenter builds the month list around a time from the arguments, or around now. The pager's
 * adapter and start page then come from the presenter's months and current-month index. Each page
 * selection is stored in the presenter and sets the activity title to that month. updateFragments
 * and refreshPages let callers redraw the child pages after data changes.
 */
package nl.branorio.checkforhotmail.module.event.eventview.month.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;

import com.alphamailapps.connectmailforoutlook.R;

import java.util.List;

import nl.branorio.checkforhotmail.adapter.MonthPagerAdapter;
import nl.branorio.checkforhotmail.element.AmosViewPager;
import nl.branorio.checkforhotmail.module.event.eventview.EventViewActivity;
import nl.branorio.checkforhotmail.module.event.eventview.month.viewpager.MonthFragment;
import nl.branorio.checkforhotmail.mvp.MvpFragment;
import nl.branorio.checkforhotmail.util.DateUtils2;
import nl.branorio.checkforhotmail.util.AnalyticsUtils;

public class MonthEventFragment extends MvpFragment<EventViewActivity, MonthEventPresenter>
    implements ViewPager.OnPageChangeListener,
    MonthEventContract.MonthEventView<MonthEventPresenter> {

  public static MonthEventFragment newInstance(Bundle args) {
    MonthEventFragment fragment = new MonthEventFragment();
    fragment.setArguments(args);
    fragment.setFragmentTag("tag_month_fragment");
    return fragment;
  }


  private String fragmentTag;

  @BindView(R.id.pager) AmosViewPager pager;

  /**
   * Recreated by setupPager or setupPagerToToday and null until onViewReady has run, so
   * refreshPages needs the view to be ready first.
   */
  public MonthPagerAdapter pagerAdapter;

  public void setFragmentTag(String fragmentTag) {
    this.fragmentTag = fragmentTag;
  }
  public String getFragmentTag() {
    return fragmentTag;
  }

  @Override public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    setHasOptionsMenu(true);
    return super.onCreateView(inflater, container, savedInstanceState);
  }

  @Override public int getLayoutId() {
    return R.layout.fragment_event_month_view;
  }

  @Override public void onViewReady(View rootView) {
    AnalyticsUtils.logEvent(activity, "Calendar_monthoverview");
    // The extra_time_month_view argument is the anchor time when present. Without it, or with no
    // arguments at all, the current time in seconds is used.
    if (getArguments() != null) {
      if (getArguments().containsKey("extra_time_month_view")) {
        // setupMonths must run first, because setupPager reads the month list and current index
        // from the presenter.
        presenter.setupMonths(getArguments().getInt("extra_time_month_view"));
        setupPager(getArguments().getInt("extra_time_month_view"));
      } else {
        presenter.setupMonths(DateUtils2.nowInSeconds());
        setupPagerToToday();
      }
    } else {
      presenter.setupMonths(DateUtils2.nowInSeconds());
      setupPagerToToday();
    }
  }

  private void setupPager(int monthValue) {
    // The same index goes to the adapter and to setCurrentItem, so the adapter is told the page
    // that the pager opens on.
    int indexPager = presenter.getCurrentMonthIndex();
    pagerAdapter = new MonthPagerAdapter(getChildFragmentManager(),
        presenter.getMonths(), monthValue, indexPager);
    pager.setAdapter(pagerAdapter);
    pager.setCurrentItem(indexPager);
    // The listener is added after setCurrentItem, so the first page selection does not reach
    // onPageSelected and does not set the title.
    pager.addOnPageChangeListener(this);
  }

  private void setupPagerToToday() {
    pagerAdapter = new MonthPagerAdapter(getChildFragmentManager(), presenter.getMonths());
    pager.setAdapter(pagerAdapter);
    pager.setCurrentItem(presenter.getCurrentMonthIndex());
    pager.addOnPageChangeListener(this);
  }

  @Override protected void injectDependencies() {
    MonthEventComponent
        .builder()
        .appComponent(getAppComponent())
        .monthEventModule(new MonthEventModule(this))
        .build()
        .inject(this);
  }

  public List<Integer> getMonths() {
    return presenter.getMonths();
  }

  /**
   * @param activeOnlyView true - active fragment ,false - all fragments (on screen and hidden)
   */
  public void updateFragments(boolean activeOnlyView) {
    // The child fragments are the pager's month pages. Null entries are skipped and every other
    // entry is treated as a MonthFragment.
    List<Fragment> fragments = getChildFragmentManager().getFragments();
    if (fragments != null) {
      for (Fragment fragment : fragments) {
        if (fragment != null) {
          MonthFragment monthFragment = (MonthFragment) fragment;
          if (activeOnlyView) {
            // In active-only mode, only the page whose position equals the presenter's selected
            // page is refreshed, and the method returns at that match. Otherwise every page, on
            // screen or kept offscreen, is refreshed.
            if (monthFragment.getPosition() == presenter.getSelectedPage()) {
              monthFragment.refresh(activeOnlyView);
              return;
            }
          } else {
            monthFragment.refresh(activeOnlyView);
          }
        }
      }
    }
  }

  public void scrollToCurrentPage() {
    // Moving to a different page goes through onPageSelected, which stores the selection and
    // updates the title.
    pager.setCurrentItem(presenter.getCurrentMonthIndex());
  }

  public void refreshPages() {
    pagerAdapter.notifyDataSetChanged();
  }

  @Override public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
  }

  @Override public void onPageSelected(int position) {
    // The selection is stored first so that updateFragments(true) can find the active page.
    presenter.setSelectedPage(position);
    // position indexes straight into presenter.getMonths(), so the adapter's page order must match
    // that list.
    String title = DateUtils2
        .formatDate(presenter.getMonths().get(position),
            DateUtils2.getMonthPattern(activity));
    activity.setTitle(title);
  }

  @Override public void onPageScrollStateChanged(int state) {
  }
}
