/*
 * Shows one account's inbox on the watch. The presenter is handed the launching intent, which
 * carries the account id and email. Row taps go to the presenter, which asks this view to open the
 * detail screen. Results from the detail and account-chooser screens are routed back to the
 * presenter by request code. The presenter then calls the update, delete, archive or snooze
 * methods, which find a row by message id and change or remove it.
 */
package nl.branorio.checkforhotmail.module.email.list;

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
import nl.branorio.checkforhotmail.adapter.ListMailAdapter;
import nl.branorio.checkforhotmail.base.BaseActivity;
import nl.branorio.checkforhotmail.common.base.data.BaseItem;
import nl.branorio.checkforhotmail.common.listener.OnEventControl;
import nl.branorio.checkforhotmail.data.AccountItem;
import nl.branorio.checkforhotmail.data.EmailItem;
import nl.branorio.checkforhotmail.module.account.ChooseAccountActivity;
import nl.branorio.checkforhotmail.module.email.detail.MailDetailActivity;

import rx.subjects.PublishSubject;

public class ListMailActivity extends BaseActivity<ListMailPresenter>
        implements ListMailContract.View<ListMailPresenter>, OnEventControl {
    public static final String EXTRA_ACCOUNT_ID = "extra_account_id";
    public static final String EXTRA_ACCOUNT_EMAIL = "extra_account_email";
    /**
     * The two request codes tell apart the screens whose results onActivityResult routes to the
     * presenter.
     */
    private static final int RC_CHOOSE_ACCOUNT = 63001;
    private static final int RC_VIEW_DETAIL = 63002;

    @BindView(R.id.rv_data) RecyclerView rvData;
    @BindView(R.id.rl_empty) View rlEmpty;
    @BindView(R.id.iv_list_acc) View ivListAcc;
    @BindView(R.id.tv_title) TextView tvTitle;
    @BindView(R.id.tv_sub_title) TextView tvSubTitle;
    @BindView(R.id.tv_status) TextView tvStatus;

    private ListMailAdapter mAdapter;

    /**
     * Collects taps on the account icon, so that rapid taps open the chooser once.
     */
    private PublishSubject<Long> clickSubject = PublishSubject.create();

    @OnClick(R.id.iv_list_acc)
    public void onChangeAccount(View v) {
        clickSubject.onNext(System.currentTimeMillis());
    }

    public static void openActivity(BaseActivity activity, AccountItem account) {
        Intent intent = new Intent(activity, ListMailActivity.class);
        intent.putExtra(EXTRA_ACCOUNT_ID, account.getId());
        intent.putExtra(EXTRA_ACCOUNT_EMAIL, account.getEmail());
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_mail);
        // The view is set up before the presenter, so the adapter already exists when handleIntent
        // leads to renderDataList.
        initialView(savedInstanceState);

        mPresenterAction = new ListMailPresenter(this);
        Intent launchData = getIntent();
        mPresenterAction.handleIntent(launchData);

        // debounce emits a tap only after 250 ms with no further tap; for example, taps at 0, 100
        // and 200 ms give one emission at 450 ms.
        clickSubject.debounce(250L, TimeUnit.MILLISECONDS)
                .subscribe(aLong -> {
                    ChooseAccountActivity.openActivity(this, ChooseAccountActivity.TYPE_NORMAL_EMAIL, RC_CHOOSE_ACCOUNT);
                });
    }

    private void initialView(Bundle savedInstanceState) {
        tvTitle.setText(R.string.text_inbox);
        // The subtitle stays empty until setAccountEmail supplies the address.
        tvSubTitle.setText(null);

        //Recycler View
        rvData.setHasFixedSize(true);
        rvData.setLayoutManager(new LinearLayoutManager(this));
        rvData.setNestedScrollingEnabled(false);
        mAdapter = new ListMailAdapter();
        mAdapter.setListener(this);
        rvData.setAdapter(mAdapter);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request codes other than the two defined here go to the base class.
        switch (requestCode) {
            case RC_CHOOSE_ACCOUNT:
                mPresenterAction.handleChangeAccount(resultCode, data);
                break;
            case RC_VIEW_DETAIL:
                mPresenterAction.handleViewDetailResult(resultCode, data);
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    public void renderDataList(List<EmailItem> items) {
        tvStatus.setText(R.string.text_no_email);

        // The empty view is shown only for an empty list, and the status text is set on every
        // render so that view reads "no email".
        rlEmpty.setVisibility(items.isEmpty()? View.VISIBLE : View.GONE);
        mAdapter.addAllItems(items);
    }

    @Override
    public void setAccountEmail(String email) {
        tvSubTitle.setText(email);
    }

    @Override
    public void enableChangeAccount(boolean isEnable) {
        ivListAcc.setVisibility(isEnable ? View.VISIBLE : View.GONE);
    }

    @Override
    public void openDetail(String accountId, EmailItem item) {
        MailDetailActivity.openActivity(this, accountId, item, RC_VIEW_DETAIL);
    }

    /**
     * Linear scan over the adapter's items; runs the action for the first matching id only and
     * does nothing if no item matches.
     */
    private void findItem(String messageId, Action action) {
        List<EmailItem> items = mAdapter.getItems();
        for (int idx = 0; idx < items.size(); idx++) {
            EmailItem item = items.get(idx);
            if (item.id.equals(messageId)) {
                action.call(idx, item);
                break;
            }
        }
    }

    @Override
    public void updateItem(String messageId) {
        // Marks the item read and redraws only that row.
        findItem(messageId, (idx, item) -> {
           item.isUnread = false;
           mAdapter.notifyItemChanged(idx);
        });
    }

    @Override
    public void deleteItem(String messageId) {
        // Delete, archive and snooze all just remove the row; the returned item is not used.
        findItem(messageId, (idx, item) -> {
            EmailItem removed = mAdapter.removeItem(idx);
        });
    }

    @Override
    public void archiveItem(String messageId) {
        findItem(messageId, (idx, item) -> {
            EmailItem removed = mAdapter.removeItem(idx);
        });
    }

    @Override
    public void snoozeItem(String messageId) {
        findItem(messageId, (idx, item) -> {
            EmailItem removed = mAdapter.removeItem(idx);
        });
    }

    @Override
    public void onEventControl(int typeAction, BaseItem data, View view, int position) {
        switch (typeAction) {
            case ListMailAdapter.ACTION_VIEW_DETAIL:
                mPresenterAction.viewDetail((EmailItem) data);
                break;
            case ListMailAdapter.ACTION_VIEW_MORE_ON_PHONE:
                mPresenterAction.viewMoreOnPhone();
                break;
            default:
                break;
        }
    }

    /**
     * Callback for findItem, given the matching row's index and item.
     */
    interface Action {
        void call(int idx, EmailItem item);
    }
}
