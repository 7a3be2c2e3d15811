/*
 * Shows calendar events as a vertical list with sticky day headers, plus an empty state and a
 * loading overlay. Once the view is ready it builds the adapter and asks the presenter for events
 * from the activity's calendar names. The presenter answers through showEvents, showEmptyState and
 * setLoading. showEvents makes sure today has a row and records its index for scrollToToday.
 */
package nl.branorio.checkforhotmail.module.event.eventview.list;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import butterknife.BindView;

import com.alphamailapps.connectmailforoutlook.R;

import java.util.Calendar;
import java.util.List;

import nl.branorio.checkforhotmail.adapter.EventAdapter;
import nl.branorio.checkforhotmail.common.base.data.BaseItem;
import nl.branorio.checkforhotmail.common.listener.OnEventControl;
import nl.branorio.checkforhotmail.data.model.item.EventItem;
import nl.branorio.checkforhotmail.module.event.detail.EventDetailActivity;
import nl.branorio.checkforhotmail.module.event.eventview.EventViewActivity;
import nl.branorio.checkforhotmail.mvp.MvpFragment;
import nl.branorio.checkforhotmail.util.DateUtils2;
import nl.branorio.checkforhotmail.util.AnalyticsUtils;

public class ListEventFragment extends MvpFragment<EventViewActivity, ListEventPresenter> implements
    OnEventControl, ListEventContract.ListEventView<ListEventPresenter> {

  public static ListEventFragment newInstance(Bundle args) {
    ListEventFragment fragment = new ListEventFragment();
    fragment.setArguments(args);
    fragment.setFragmentTag("tag_list_fragment");
    return fragment;
  }

  private String fragmentTag;

  @BindView(R.id.rv_event) RecyclerView rvEvent;
  @BindView(R.id.rl_empty) RelativeLayout rlEmpty;
  @BindView(R.id.progressBarLayout) RelativeLayout progressBarLayout;


  protected EventAdapter adapter;
  protected LinearLayoutManager layoutManager;
  /**
   * Adapter index of today's row, or of the row inserted for today. showEvents sets it and
   * scrollToToday reads it.
   */
  protected int scrollPosition;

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
    return R.layout.fragment_event_list_view;
  }

  @Override public void onViewReady(View rootView) {
    AnalyticsUtils.logEvent(activity, "Calendar_listoverview");
    adapter = new EventAdapter();
    adapter.setListener(this);
    adapter.setShowIcons(true);

    layoutManager = new LinearLayoutManager(activity);
    rvEvent.setLayoutManager(layoutManager);
    rvEvent.setHasFixedSize(true);
    rvEvent.setAdapter(adapter);

    // The sticky headers are drawn from the same adapter, so EventAdapter must supply the header
    // ids and header views.
    com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration headersDecoration = new com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration(adapter);
    rvEvent.addItemDecoration(headersDecoration);

    // Loading starts only after the adapter is set up, because results go straight to showEvents,
    // which writes into adapter.
    presenter.loadEvents(activity.getCalendarNames());
  }

  @Override protected void injectDependencies() {
    ListEventComponent
        .builder()
        .appComponent(getAppComponent())
        .listEventModule(new ListEventModule(this))
        .build()
        .inject(this);
  }


  // starts when click on an item
  @Override
  public void onEventControl(int action, BaseItem data, View view, int position) {
    // Only action 7001 is handled; any other action code is ignored.
    switch (action) {
      case 7001: {
        Bundle bundle = new Bundle();
        // For this action data must be an EventItem. Its id is passed so the detail screen can
        // open that event, started with request code 41001.
        bundle.putString("key_event_id", ((EventItem) data).id);
        EventDetailActivity.startForResult(activity, bundle, 41001);
        break;
      }
    }
  }

  @Override public void showEmptyState(boolean show) {
    rlEmpty.setVisibility(show ? View.VISIBLE : View.GONE);
    rvEvent.setVisibility(show ? View.GONE : View.VISIBLE);
    setLoading(false);
  }

  @Override public void showEvents(List<EventItem> data, boolean refresh) {
    // Defaults to the end of the list, so if every entry is before today the today row is
    // appended.
    int currentLocation = data.size();
    int curDate = (int) DateUtils2.getStartOfDay(DateUtils2.nowInSeconds());
    boolean isTodayExist = false;
    // Takes the first entry that is today or later, which gives the right spot only when entries
    // ascend by headId. Example: head ids for yesterday and tomorrow. Yesterday is neither today
    // nor later. Tomorrow is later than curDate, so currentLocation becomes 1 and a today row is
    // inserted there.
    for (int i = 0; i < data.size(); i++) {
      // headId is in seconds, and isToday takes milliseconds, so it is multiplied by 1000L; the
      // long keeps the product from overflowing int.
      if (DateUtils.isToday(data.get(i).headId * 1000L)) {
        currentLocation = i;
        scrollPosition = i;
        isTodayExist = true;
        break;
      }
      if (data.get(i).headId > curDate) {
        currentLocation = i;
        break;
      }
    }
    if (!isTodayExist) {
      // Changes the caller's list in place by adding an EventItem built from today's day
      // timestamp, so scrollPosition always points at a today row.
      data.add(currentLocation,
          new EventItem(DateUtils2.toDayTimestamp(Calendar.getInstance().getTimeInMillis())));
      scrollPosition = currentLocation;
    }
    // Both branches replace the adapter's items. Only the non-refresh branch also jumps to today,
    // so a refresh does not move the list.
    if(refresh) {
      adapter.setItems(data);
    } else {
      adapter.setItems(data);
      scrollToToday();
    }
  }

  @Override public void setLoading(boolean show) {
    progressBarLayout.setVisibility(show ? View.VISIBLE : View.GONE);
  }

  @Override public void onDestroyView() {
    if (rvEvent != null) {
      rvEvent.setAdapter(null);
      rvEvent = null;
    }
    adapter = null;
    layoutManager = null;

    super.onDestroyView();
  }

  public void reload() {
    presenter.loadEvents(activity.getCalendarNames());
  }

  public void scrollToToday() {
    // Puts the row at scrollPosition at the very top (offset 0). It uses the index from the latest
    // showEvents call, or 0 if none has run.
    layoutManager.scrollToPositionWithOffset(scrollPosition, 0);
  }
}
