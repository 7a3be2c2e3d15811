/*
 * Loads events for one account, inserts day header rows and a today block, and pushes the result
 * to the list view. handleIntent and handleChangeAccount both set the shown email and account id,
 * then call loadEvents. Its asynchronous result fills the shared items list and passes through
 * correctData to renderDataList. handleIntent also counts the accounts whose type is neither gmail
 * nor unified_inbox to decide whether switching is offered, and a picked account is saved under
 * the preference key HomeWearPresenter reads for events.
 */
package nl.branorio.checkforhotmail.module.event.list;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import nl.branorio.checkforhotmail.base.BasePresenter;
import nl.branorio.checkforhotmail.common.utils.PreferenceUtils;
import nl.branorio.checkforhotmail.data.AccountItem;
import nl.branorio.checkforhotmail.data.EventItem;
import nl.branorio.checkforhotmail.utils.DateUtils;
import nl.branorio.checkforhotmail.utils.GetAccountsAction;
import nl.branorio.checkforhotmail.utils.GetEventsAction;
import nl.branorio.checkforhotmail.utils.SendMessage;

public class ListEventPresenter extends BasePresenter<ListEventContract.View>
        implements ListEventContract.Action {
    private String mAccountId;
    /**
     * Reused across loads: a non-null result clears and refills it, while a null result keeps
     * whatever is already shown.
     */
    private List<EventItem> items = new ArrayList<>();

    public ListEventPresenter(@NonNull ListEventContract.View presenterView) {
        super(presenterView);
    }

    public void loadEvents(String accountId) {
        new GetEventsAction(mContext, accountId) {
            @Override
            protected void onResult(List<EventItem> events) {
                if (events != null) {
                    items.clear();
                    for (EventItem event : events) {
                        ListEventPresenter.this.items.add(event);
                    }
                    correctData(items);
                } else if (items.isEmpty()) {
                    // Nothing shown yet: the empty list still gets its today block.
                    correctData(items);
                }
            }
        }.execute();
    }

    @Override
    public void handleChangeAccount(int resultCode, Intent data) {
        // Nothing changes unless the picker returned RESULT_OK with a result_account_id extra, so
        // a cancel keeps the current account and list.
        if (resultCode == Activity.RESULT_OK && data != null && data.hasExtra("result_account_id")) {
            String accountEmail = data.getStringExtra("result_account_email");
            mPresenterView.setAccountEmail(accountEmail);
            mAccountId = data.getStringExtra("result_account_id");
            // Saving here makes the next events tap on the home screen open this account directly
            // when it is still available.
            PreferenceUtils.saveString("last_event_account_id", mAccountId);
            loadEvents(mAccountId);
        }
    }

    @Override
    public void viewMoreOnPhone() {
        SendMessage.Payload payload = new SendMessage.Payload("actionViewMoreEventOnPhone", "");
        new SendMessage(mContext, payload).execute();
    }

    /**
     * Edits the list in place: each run of rows sharing a headId gets a header EventItem(headId,
     * true) in front, so rows with heads [A, A, B] become [hA, A, A, hB, B].
     */
    public void correctData(List<EventItem> items) {
        if (items.size() > 1) {
            int headID = items.get(0).getHeadId();
            items.add(0, new EventItem(headID, true));
            // The bound is read on each pass, so inserted headers extend the loop; after an insert
            // at i, the next pass reaches the row that caused it, whose headId now matches and
            // adds nothing.
            for (int i = 1; i < items.size(); i++) {
                int head = items.get(i).getHeadId();
                if (head != headID) {
                    headID = head;
                    items.add(i, new EventItem(headID, true));
                }
            }
        } else if (items.size() == 1) {
            int headID = items.get(0).getHeadId();
            items.add(0, new EventItem(headID, true));
        }
        int positionToday = 0;
        boolean hasToday = false;
        int positionAfter = items.size();
        // Start of today in seconds; headIds are treated as seconds, as the multiplication by 1000
        // for isToday shows.
        int secondStartToday = (int) DateUtils.getStartOfDay(DateUtils.currentInSecond());
        // Finds the first row dated today; failing that, the first row after today's start marks
        // where a today block goes, and with neither the block goes at the end.
        for (int i = 0; i < items.size(); i++) {
            if (android.text.format.DateUtils.isToday(items.get(i).getHeadId() * 1000L)) {
                positionToday = i;
                hasToday = true;
                break;
            }
            if (items.get(i).getHeadId() > secondStartToday) {
                positionAfter = i;
                break;
            }
        }
        if (!hasToday) {
            // Both inserts use positionAfter, so the header added second lands in front. For
            // example, [hYesterday, e, hTomorrow, e] gives positionAfter 2 and becomes
            // [hYesterday, e, hToday, eToday, hTomorrow, e] with positionToday 2; an empty list
            // becomes just the today header and row.
            items.add(positionAfter, new EventItem(DateUtils.timeInSecond((Calendar.getInstance().getTimeInMillis())), false));
            items.add(positionAfter, new EventItem(DateUtils.timeInSecond((Calendar.getInstance().getTimeInMillis())), true));
            positionToday = positionAfter;
        }
        mPresenterView.renderDataList(items, positionToday);
    }

    @Override
    public void handleIntent(Intent intent) {
        if (intent != null && intent.hasExtra(ListEventActivity.EXTRA_ACCOUNT_ID)) {
            String accountEmail = intent.getStringExtra(ListEventActivity.EXTRA_ACCOUNT_EMAIL);
            mPresenterView.setAccountEmail(accountEmail);
            mAccountId = intent.getStringExtra(ListEventActivity.EXTRA_ACCOUNT_ID);
            loadEvents(mAccountId);
            new GetAccountsAction(mContext) {
                @Override
                protected void onResult(List<AccountItem> items) {
                    List<AccountItem> filterGmail = new ArrayList<>();
                    // A null account list counts as empty, which hides the change-account control.
                    for (AccountItem item : items != null ? items : new ArrayList<AccountItem>()) {
                        if (!"gmail".equals(item.getType()) && !"unified_inbox".equals(item.getType())) {
                            filterGmail.add(item);
                        }
                    }
                    // Switching is offered only when at least two such accounts exist.
                    if (filterGmail.size() < 2) {
                        mPresenterView.enableChangeAccount(false);
                    } else {
                        mPresenterView.enableChangeAccount(true);
                    }
                }
            }.execute();
        }
    }
}
