/*
 * Shows a wearable list of calendar events for one account, and lets the user switch account or
 * open an event. The activity is the view half: onCreate prepares the RecyclerView and hands the
 * launching intent to ListEventPresenter, which calls back renderDataList, setAccountEmail and
 * enableChangeAccount. Taps on the change-account row are debounced before the account picker
 * opens. The picker's result comes back through onActivityResult to the presenter, which reloads
 * events for the new account.
 */
package nl.branorio.checkforhotmail.module.event.list;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import java.util.List;
import java.util.concurrent.TimeUnit;

import nl.branorio.checkforhotmail.R;
import nl.branorio.checkforhotmail.adapter.ListEventAdapter;
import nl.branorio.checkforhotmail.base.BaseActivity;
import nl.branorio.checkforhotmail.common.base.data.BaseItem;
import nl.branorio.checkforhotmail.common.listener.OnEventControl;
import nl.branorio.checkforhotmail.data.AccountItem;
import nl.branorio.checkforhotmail.data.EventItem;
import nl.branorio.checkforhotmail.module.account.ChooseAccountActivity;
import nl.branorio.checkforhotmail.module.event.detail.EventDetailActivity;

import rx.subjects.PublishSubject;

public class ListEventActivity extends BaseActivity<ListEventPresenter> implements
        ListEventContract.View<ListEventPresenter>, OnEventControl {
    @BindView(R.id.rv_data)
    RecyclerView rvData;

    @BindView(R.id.rl_empty)
    View rlEmpty;

    @BindView(R.id.iv_list_acc)
    View ivListAcc;

    /**
     * Request code for the account picker; onActivityResult routes only this code to the presenter
     * and passes every other code to the superclass.
     */
    private static final int RC_CHOOSE_ACCOUNT = 54001;
    private static final int RC_VIEW_DETAIL = 54002;

    @BindView(R.id.tv_title)
    TextView tvTitle;

    @BindView(R.id.tv_sub_title)
    TextView tvSubTitle;

    @BindView(R.id.tv_status)
    TextView tvStatus;

    private ListEventAdapter mAdapter;
    public static final String EXTRA_ACCOUNT_ID = "extra_account_id";
    public static final String EXTRA_ACCOUNT_EMAIL = "extra_account_email";
    /**
     * Carries change-account taps so they can be debounced in onCreate; the emitted timestamp
     * itself is never read.
     */
    private PublishSubject<Long> clickSubject = PublishSubject.create();

    @OnClick(R.id.rl_change_acc)
    public void onChangeAccount(View view) {
        clickSubject.onNext(System.currentTimeMillis());
    }

    /**
     * Both the account id and the email go in as extras; handleIntent loads nothing unless the id
     * extra is present.
     */
    public static void openActivity(BaseActivity activity, AccountItem account) {
        Intent intent = new Intent(activity, ListEventActivity.class);
        intent.putExtra(EXTRA_ACCOUNT_ID, account.getId());
        intent.putExtra(EXTRA_ACCOUNT_EMAIL, account.getEmail());
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_event);
        // The list and adapter must exist before the presenter is built and handleIntent runs,
        // because handleIntent calls setAccountEmail at once and the event load later ends in
        // renderDataList on mAdapter.
        initialView(savedInstanceState);
        mPresenterAction = new ListEventPresenter(this);
        Intent intent = getIntent();
        mPresenterAction.handleIntent(intent);
        // debounce emits only after 250 ms with no further tap, so a burst of taps opens the
        // picker once, after the last tap.
        clickSubject.debounce(250, TimeUnit.MILLISECONDS).subscribe(
                clicked -> ChooseAccountActivity.openActivity(this, ChooseAccountActivity.TYPE_NORMAL_EVENT, RC_CHOOSE_ACCOUNT));
    }

    private void initialView(Bundle savedInstanceState) {
        this.tvTitle.setText(R.string.text_event_list);
        this.rvData.setLayoutManager(new LinearLayoutManager(this));
        this.rvData.setHasFixedSize(true);
        this.mAdapter = new ListEventAdapter();
        this.mAdapter.setListener(this);
        this.rvData.setAdapter(this.mAdapter);
    }

    @Override
    public void renderDataList(List<EventItem> items, int positionToday) {
        tvStatus.setText(R.string.text_no_event);
        // The empty view shows only when the list passed in has no rows; the status text is set on
        // every call either way.
        rlEmpty.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
        mAdapter.addAllItems(items);
        // positionToday is the index the presenter chose for today's header, so the list scrolls
        // to today's block.
        rvData.smoothScrollToPosition(positionToday);
    }

    @Override
    public void setAccountEmail(String accountEmail) {
        tvSubTitle.setText(accountEmail);
    }

    @Override
    public void enableChangeAccount(boolean isEnable) {
        this.ivListAcc.setVisibility(isEnable ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onEventControl(int action, BaseItem item, View view, int position) {
        switch (action) {
            case ListEventAdapter.ACTION_VIEW_DETAIL:
                // The cast relies on the adapter sending EventItem instances with this action;
                // actions not listed in this switch are ignored.
                EventItem eventItem = (EventItem) item;
                EventDetailActivity.openActivity(this, eventItem);
                break;
            case ListEventAdapter.ACTION_VIEW_MORE_ON_PHONE:
                mPresenterAction.viewMoreOnPhone();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case RC_CHOOSE_ACCOUNT:
                mPresenterAction.handleChangeAccount(resultCode, data);
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }
}
