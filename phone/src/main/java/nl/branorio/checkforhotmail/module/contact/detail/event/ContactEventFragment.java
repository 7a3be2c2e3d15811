/*
 * Events tab of the contact screen: lists calendar events for the contact's email addresses in a
 * RecyclerView with sticky day headers. onViewReady builds the adapter and asks the presenter to
 * load the events. The presenter answers through showEvents, showEmptyState, showProgress,
 * addEvent and removeEvent. Tapping an event opens EventDetailActivity for a result, and the
 * returned event id and type go back to the presenter. todayPosition links showEvents and
 * scrollToToday, so a full load opens at today's row.
 */
package nl.branorio.checkforhotmail.module.contact.detail.event;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.BindView;

import com.alphamailapps.connectmailforoutlook.R;

import java.util.Calendar;
import java.util.List;

import nl.branorio.checkforhotmail.adapter.EventAdapter;
import nl.branorio.checkforhotmail.common.base.data.BaseItem;
import nl.branorio.checkforhotmail.common.listener.OnEventControl;
import nl.branorio.checkforhotmail.data.model.item.EventItem;
import nl.branorio.checkforhotmail.module.contact.detail.ContactDetailActivity;
import nl.branorio.checkforhotmail.module.event.detail.EventDetailActivity;
import nl.branorio.checkforhotmail.mvp.MvpFragment;
import nl.branorio.checkforhotmail.util.AnalyticsUtils;
import nl.branorio.checkforhotmail.util.DateUtils2;

public class ContactEventFragment extends MvpFragment<ContactDetailActivity, ContactEventPresenter> implements OnEventControl, ContactEventContract.ContactEventView<ContactEventPresenter> {

    @BindView(R.id.rv_contact_event)
    RecyclerView rvContactEvent;
    @BindView(R.id.rl_empty)
    RelativeLayout rlEmpty;
    @BindView(R.id.progressBarLayout)
    RelativeLayout progressBarLayout;

    protected EventAdapter adapter;
    protected LinearLayoutManager layoutManager;
    /**
     * Adapter index of today's row, or of the header inserted for today. It is written by
     * showEvents, read by scrollToToday, and is 0 until first set.
     */
    protected int todayPosition;

    public static ContactEventFragment newInstance(Bundle args) {
        ContactEventFragment fragment = new ContactEventFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void injectDependencies() {
        ContactEventComponent.builder().appComponent(getAppComponent()).contactEventModule(new ContactEventModule(this)).build().inject(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_contact_event;
    }

    @Override
    public void onViewReady(View view) {
        Log.i(getLogTag(), presenter == null ? "null" : "presenter initial");
        setupRecyclerView();
    }

    protected void setupRecyclerView() {
        adapter = new EventAdapter(false);
        adapter.setListener(this);

        layoutManager = new LinearLayoutManager(activity);
        rvContactEvent.setLayoutManager(layoutManager);
        rvContactEvent.setHasFixedSize(true);
        rvContactEvent.setAdapter(adapter);

        // The sticky header decoration takes its header data from the same adapter instance that
        // the list uses.
        com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration headerItemDecoration = new com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration(adapter);
        rvContactEvent.addItemDecoration(headerItemDecoration);

        // The load is requested only after the adapter is attached, because the results are pushed
        // into it.
        presenter.loadEvents(AnalyticsUtils.getAddresses(activity.getContactItem().emailAddresses));
    }

    @Override
    public void onEventControl(int clickType, BaseItem item, View view, int adapterPosition) {
        switch (clickType) {
            // Click type for opening an event; any other click type is ignored.
            case 7001:
                Bundle extra = new Bundle();
                extra.putString("key_event_id", ((EventItem) item).id);
                // 3007 is the request code that onActivityResult matches to handle the detail
                // screen's answer.
                startForResult(EventDetailActivity.class, extra, 3007);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 3007:
                // Only a successful result that carries data is forwarded; type falls back to -1
                // when the extra is absent.
                if (resultCode == Activity.RESULT_OK && data != null) {
                    String eventId = data.getStringExtra("result_extra_event_id");
                    int type = data.getIntExtra("result_extra_type", -1);

                    presenter.onEventDetailResult(eventId, type);
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    public void showEmptyState(boolean visible) {
        // The empty view and the list are never shown together, and any progress spinner is hidden
        // either way.
        rlEmpty.setVisibility(visible ? View.VISIBLE : View.GONE);
        rvContactEvent.setVisibility(visible ? View.GONE : View.VISIBLE);
        showProgress(false);
    }

    /**
     * Mutates the passed list by inserting a today header on a full load when no event falls on today.
     */
    @Override
    public void showEvents(List<EventItem> items, boolean isLoadMore) {
        int size = items.size();
        // now is in seconds, like headId, which is compared with it and multiplied by 1000 for
        // DateUtils.isToday.
        int now = (int) DateUtils2.toSeconds(DateUtils2.currentMillis());

        boolean isFoundToday = false;
        // index starts at size, so when no event lies in the future the today header is appended
        // at the end.
        int index = size;
        // Stops at the first event on today or the first event later than now; the result is the
        // right position only when items are ordered by headId ascending.
        for (int i = 0; i < size; i++) {
            EventItem eventItem = items.get(i);
            boolean isToday = DateUtils.isToday(eventItem.headId * 1000L);

            if (isToday) {
                todayPosition = i;
                isFoundToday = true;
                break;
            } else if (eventItem.headId > now) {
                index = i;
                break;
            }
        }

        // no event today: insert a header for today before the first future event
        if (!isFoundToday && !isLoadMore) {
            // Example: for events dated yesterday and tomorrow, the loop stops at tomorrow with
            // index 1, so today's header is inserted at 1 and todayPosition becomes 1.
            items.add(index, new EventItem(DateUtils2.toDayTimestamp(Calendar.getInstance().getTimeInMillis())));
            todayPosition = index;
        }

        // Load-more pages are appended without scrolling, while a full load replaces the list and
        // jumps to today.
        if (isLoadMore) {
            adapter.addItems(items);
        } else {
            adapter.setItems(items);
            scrollToToday();
        }
    }

    @Override
    public void showProgress(boolean visible) {
        progressBarLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onDestroyView() {
        // The adapter is detached before the view reference is dropped, and super.onDestroyView() runs last.
        if (rvContactEvent != null) {
            rvContactEvent.setAdapter(null);
            rvContactEvent = null;
        }
        // Adapter and layout manager are dropped as well, since setupRecyclerView creates new ones
        // when the view is rebuilt.
        adapter = null;
        layoutManager = null;
        super.onDestroyView();
    }

    @Override
    public void removeEvent(String eventId) {
        // The empty state is shown only when an item was really removed and none remain.
        if (adapter.removeItem(eventId) && adapter.getItemCount() == 0) {
            showEmptyState(true);
        }
    }

    @Override
    public void addEvent(EventItem eventItem) {
        adapter.addItem(eventItem);
    }

    public void scrollToToday() {
        // Offset 0 puts today's row at the top of the visible list.
        layoutManager.scrollToPositionWithOffset(todayPosition, 0);
    }
}
