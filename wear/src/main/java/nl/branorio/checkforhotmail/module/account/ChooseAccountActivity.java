/*
 * Shows a single-choice account list on the watch and hands the final choice to
 * ChooseAccountPresenter. The launch type sent in the intent decides whether choosing returns the
 * account to the caller as a result or opens the mail or event list for it. The selected row index
 * is stored in the presenter, with -1 meaning none. Each tap updates the adapter rows and then
 * shows or hides the bottom Cancel and Choose bar.
 */
package nl.branorio.checkforhotmail.module.account;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.wearable.view.BoxInsetLayout;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import java.util.List;

import nl.branorio.checkforhotmail.R;
import nl.branorio.checkforhotmail.adapter.ListChooseAccountAdapter;
import nl.branorio.checkforhotmail.base.BaseActivity;
import nl.branorio.checkforhotmail.common.base.data.BaseItem;
import nl.branorio.checkforhotmail.common.listener.OnEventControl;
import nl.branorio.checkforhotmail.data.AccountItem;
import nl.branorio.checkforhotmail.module.email.list.ListMailActivity;
import nl.branorio.checkforhotmail.module.event.list.ListEventActivity;

public class ChooseAccountActivity extends BaseActivity<ChooseAccountPresenter> implements ChooseAccountContract.View<ChooseAccountPresenter>,
        OnEventControl {
    public static final String TYPE = "extra_type";
    /**
     * The two NORMAL types return the chosen account as a result. TYPE_EMAIL and TYPE_EVENT open
     * the mail or event list and close this screen.
     */
    public static final int TYPE_NORMAL_EMAIL = 2299;
    public static final int TYPE_NORMAL_EVENT = 2300;
    public static final int TYPE_EMAIL = 2301;
    public static final int TYPE_EVENT = 2302;

    /**
     * Result extras filled by the presenter for the NORMAL types.
     */
    public static final String RESULT_ACCOUNT_ID = "result_account_id";
    public static final String RESULT_ACCOUNT_EMAIL = "result_account_email";
    @BindView(R.id.iv_list_acc)
    View ivListAcc;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.tv_sub_title)
    TextView tvSubTitle;
    @BindView(R.id.rv_data)
    RecyclerView rvData;
    @BindView(R.id.ll_action_bottom)
    View llActionButton;
    private ListChooseAccountAdapter mAdapter;

    /**
     * Cancel returns RESULT_CANCELED with no data. Choose lets the presenter act on the current
     * selection, which it can do because the bar is only visible once a row is selected.
     */
    @OnClick({R.id.tv_cancel, R.id.tv_choose})
    public void onClickActionButton(View view) {
        switch (view.getId()) {
            case R.id.tv_cancel:
                setResult(RESULT_CANCELED);
                finish();
                break;
            case R.id.tv_choose:
                mPresenterAction.onChoose();
                break;
        }
    }

    public static void openActivity(BaseActivity previous, int type, int requestCode) {
        Intent intent = new Intent(previous, ChooseAccountActivity.class);
        intent.putExtra(TYPE, type);
        // A requestCode of -1 starts the screen without waiting for a result, which the
        // two-argument overload relies on.
        if (requestCode == -1) {
            previous.startActivity(intent);
        } else {
            previous.startActivityForResult(intent, requestCode);
        }
    }

    public static void openActivity(BaseActivity previous, int type) {
        openActivity(previous, type, -1);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter is created and reads the launch type before initialView runs, because
        // showAccounts filters the list by that type.
        mPresenterAction = new ChooseAccountPresenter(this);
        Intent intent = getIntent();
        mPresenterAction.handleIntent(intent);
        setContentView(R.layout.activity_quick_reply);
        initialView(savedInstanceState);
    }

    /**
     * Sets up the list and its adapter, then asks for the accounts. With no selection yet, the
     * action bar is hidden and the list keeps its bottom padding.
     */
    private void initialView(Bundle savedInstanceState) {
        ivListAcc.setVisibility(View.GONE);
        tvTitle.setText(getString(R.string.text_choose_account));
        tvSubTitle.setVisibility(View.GONE);
        rvData.setLayoutManager(new LinearLayoutManager(this));
        rvData.setNestedScrollingEnabled(false);
        rvData.setHasFixedSize(true);
        mAdapter = new ListChooseAccountAdapter();
        mAdapter.setListener(this);
        rvData.setAdapter(mAdapter);
        mPresenterAction.showAccounts();
        checkShowActionBottom();
        setMarginForRecyclerView();
    }

    @Override
    public void renderView(List<AccountItem> accounts) {
        mAdapter.addAllItems(accounts);
    }

    @Override
    public void close(Intent result) {
        setResult(RESULT_OK, result);
        finish();
    }

    @Override
    public void openMails(AccountItem account) {
        ListMailActivity.openActivity(ChooseAccountActivity.this, account);
        finish();
    }

    @Override
    public void openEvents(AccountItem account) {
        ListEventActivity.openActivity(this, account);
        finish();
    }

    @Override
    public void onEventControl(int eventId, BaseItem data, View view, int position) {
        switch (eventId) {
            // item clicked in the account list
            case ListChooseAccountAdapter.ACTION_CHOOSE_ITEM:
                int current = mPresenterAction.getCurrentPosition();
                if (current != -1 && current != position) {
                    mAdapter.getItemAt(current).setSelected(false);
                    mAdapter.notifyItemChanged(current);

                    mAdapter.getItemAt(position).setSelected(true);
                    mAdapter.notifyItemChanged(position);

                    mPresenterAction.setCurrentPosition(position);
                } else if (current == -1) {
                    mAdapter.getItemAt(position).setSelected(true);
                    mAdapter.notifyItemChanged(position);

                    mPresenterAction.setCurrentPosition(position);
                }
                // Runs after every tap so the bar and the list margin follow the new selection.
                checkShowActionBottom();
                setMarginForRecyclerView();
                break;
        }
    }

    private void checkShowActionBottom() {
        if (mPresenterAction.getCurrentPosition() == -1) {
            llActionButton.setVisibility(View.GONE);
        } else {
            llActionButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Assumes rvData sits directly in a BoxInsetLayout, since the cast fails otherwise. The list
     * gets extra bottom space while the bar is hidden and none once the bar appears.
     */
    private void setMarginForRecyclerView() {
        BoxInsetLayout.LayoutParams params = (BoxInsetLayout.LayoutParams) rvData.getLayoutParams();
        if (mPresenterAction.getCurrentPosition() == -1) {
            params.bottomMargin = getResources().getDimensionPixelSize(R.dimen.padding_rv_bottom);
        } else {
            params.bottomMargin = 0;
        }
        rvData.setLayoutParams(params);
    }
}
