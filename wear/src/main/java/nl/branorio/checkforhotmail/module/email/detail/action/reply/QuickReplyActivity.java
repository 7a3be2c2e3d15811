/*
 * Lets the user pick one quick-reply text for an email and returns it to the caller as the
 * activity result. openActivity passes the EmailItem in and onCreate hands it to
 * QuickReplyPresenter. The presenter loads the replies and pushes them back through renderView
 * into the list adapter. The selected position lives in the presenter, not the adapter. Each tap
 * updates the items' selected flags, then shows or hides the bottom buttons and adjusts the list's
 * bottom margin to match. The settings icon opens ConfirmActivity, and the presenter handles a
 * confirmed result, which can close this screen.
 */
package nl.branorio.checkforhotmail.module.email.detail.action.reply;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.wearable.view.BoxInsetLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import java.util.List;

import nl.branorio.checkforhotmail.R;
import nl.branorio.checkforhotmail.adapter.ListQuickReplyAdapter;
import nl.branorio.checkforhotmail.base.BaseActivity;
import nl.branorio.checkforhotmail.common.base.data.BaseItem;
import nl.branorio.checkforhotmail.common.listener.OnEventControl;
import nl.branorio.checkforhotmail.data.EmailItem;
import nl.branorio.checkforhotmail.data.QuickReplyItem;
import nl.branorio.checkforhotmail.module.email.detail.action.confirm.ConfirmActivity;

public class QuickReplyActivity extends BaseActivity<QuickReplyPresenter> implements QuickReplyContract.View<QuickReplyPresenter>, OnEventControl {
    private static final String EXTRA_DATA_EMAIL = "extra_data_email";
    /**
     * Public key under which the caller reads the chosen reply text from the result Intent.
     */
    public static final String EXTRA_DATA_REPLY = "extra_data_reply";
    /**
     * Request code that sends ConfirmActivity's result to the presenter in onActivityResult.
     */
    private static final int RC_OPEN_CONFIG = 4040;

    @BindView(R.id.iv_list_acc)
    ImageView ivListAcc;
    @BindView(R.id.tv_sub_title)
    TextView tvSubTitle;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.rv_data)
    RecyclerView rvData;
    @BindView(R.id.ll_action_bottom)
    View llActionButton;

    private ListQuickReplyAdapter mAdapter;

    /**
     * On click Cancel, Choose, Settings.
     *
     * @param view View
     */
    @OnClick({R.id.tv_cancel, R.id.tv_choose, R.id.iv_list_acc})
    public void onClickActionButton(View view) {
        switch (view.getId()) {
            case R.id.tv_cancel:
                setResult(RESULT_CANCELED);
                finish();
                break;
            case R.id.tv_choose:
                Intent intentResult = new Intent();
                // getStringReply indexes the presenter's list with the selected position, so this
                // step needs an item to be selected.
                intentResult.putExtra(EXTRA_DATA_REPLY, mPresenterAction.getStringReply());
                setResult(RESULT_OK, intentResult);
                finish();
                break;
            case R.id.iv_list_acc:
                ConfirmActivity.openActivity(this, getString(R.string.config_quick_reply_in_handheld), RC_OPEN_CONFIG);
                break;
            default:
                break;
        }
    }

    /**
     * Open this dialog.
     *
     * @param baseActivity BaseActivity
     * @param email        Email To Show
     * @param requestCode  Request Code
     */
    public static void openActivity(BaseActivity baseActivity, final EmailItem email, int requestCode) {
        Bundle bundle = new Bundle();
        // Sent as a Serializable and cast back in onCreate under the same key.
        bundle.putSerializable(EXTRA_DATA_EMAIL, email);
        baseActivity.goNextScreen(QuickReplyActivity.class, bundle, requestCode);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A new presenter is made each time the activity is created, so the selected position
        // starts again at -1.
        mPresenterAction = new QuickReplyPresenter(this);
        setContentView(R.layout.activity_quick_reply);
        // Get extras data
        Bundle dataExtras = getIntent().getExtras();
        if (dataExtras != null && dataExtras.containsKey(EXTRA_DATA_EMAIL)) {
            EmailItem data = (EmailItem) dataExtras.getSerializable(EXTRA_DATA_EMAIL);
            mPresenterAction.setEmailData(data);
            initialView(data, savedInstanceState);
        }
    }

    /**
     * Initial data to display.
     *
     * @param data             EmailItem
     * @param savedInstanceState Init State
     */
    private void initialView(EmailItem data, Bundle savedInstanceState) {
        ivListAcc.setVisibility(View.VISIBLE);
        ivListAcc.setImageResource(R.drawable.ic_setting);
        tvTitle.setText(getString(R.string.text_quick_reply));
        tvSubTitle.setText(data.sender);
        rvData.setLayoutManager(new LinearLayoutManager(this));
        rvData.setNestedScrollingEnabled(false);
        rvData.setHasFixedSize(true);
        // The adapter and its listener are set up before showQuickReplyData, because renderView
        // fills mAdapter and taps arrive through onEventControl.
        mAdapter = new ListQuickReplyAdapter();
        mAdapter.setListener(this);
        rvData.setAdapter(mAdapter);
        mPresenterAction.showQuickReplyData();
        // With the new presenter's position of -1, these calls hide the bottom buttons and keep
        // the list's bottom margin.
        checkShowActionBottom();
        setMarginForRecyclerView();
    }

    @Override
    public void renderView(List<QuickReplyItem> quickItems) {
        mAdapter.addAllItems(quickItems);
    }

    @Override
    public void close() {
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case RC_OPEN_CONFIG:
                mPresenterAction.handleAfterConfig(resultCode, data);
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    public void onEventControl(int action, BaseItem data, View view, int position) {
        switch (action) {
            case ListQuickReplyAdapter.ACTION_CHOOSE_ITEM:
                // Select the tapped item and deselect the previous one
                int currentPosition = mPresenterAction.getCurrentPosition();
                // Example: with item 2 selected, tapping 4 clears 2 and selects 4. With nothing
                // selected (-1), tapping 4 selects it. Tapping the item that is already selected
                // changes nothing, so a tap cannot clear the selection.
                if (currentPosition != -1 && currentPosition != position) {
                    // Each changed row is notified separately, so only those two rows are redrawn.
                    mAdapter.getItemAt(currentPosition).setSelected(false);
                    mAdapter.notifyItemChanged(currentPosition);
                    mAdapter.getItemAt(position).setSelected(true);
                    mAdapter.notifyItemChanged(position);
                    mPresenterAction.setCurrentPosition(position);
                } else if (currentPosition == -1) {
                    mAdapter.getItemAt(position).setSelected(true);
                    mAdapter.notifyItemChanged(position);
                    mPresenterAction.setCurrentPosition(position);
                }
                // Runs after every tap so that the buttons and the margin follow the presenter's
                // position.
                checkShowActionBottom();
                setMarginForRecyclerView();
                break;
            default:
                break;
        }

    }

    /**
     * Show the action buttons only when an item is selected.
     */
    private void checkShowActionBottom() {
        if (mPresenterAction.getCurrentPosition() == -1) {
            llActionButton.setVisibility(View.GONE);
        } else {
            llActionButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Reset margin for RecyclerView to display.
     */
    private void setMarginForRecyclerView() {
        // The cast needs rvData's parent to be a BoxInsetLayout. The bottom margin leaves room
        // below the list while the action buttons are hidden, and drops to 0 once they show.
        BoxInsetLayout.LayoutParams params = (BoxInsetLayout.LayoutParams) rvData.getLayoutParams();
        if (mPresenterAction.getCurrentPosition() == -1) {
            params.bottomMargin = getResources().getDimensionPixelSize(R.dimen.padding_rv_bottom);
        } else {
            params.bottomMargin = 0;
        }
        // Setting the params again makes the view apply the changed margin.
        rvData.setLayoutParams(params);
    }
}
