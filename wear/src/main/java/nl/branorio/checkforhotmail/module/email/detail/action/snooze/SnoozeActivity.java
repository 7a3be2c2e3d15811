/*
 * Shows a list of snooze times on the watch, lets the user pick one, and returns the chosen time
 * to the caller as an activity result. The presenter builds the items and keeps the selected
 * index. This activity mirrors that index in the adapter's selected flags. It shows the
 * cancel/choose bar only once something is selected and removes the list's extra bottom margin
 * while the bar is visible.
 */
package nl.branorio.checkforhotmail.module.email.detail.action.snooze;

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
import nl.branorio.checkforhotmail.adapter.ListSnoozeAdapter;
import nl.branorio.checkforhotmail.base.BaseActivity;
import nl.branorio.checkforhotmail.common.base.data.BaseItem;
import nl.branorio.checkforhotmail.common.listener.OnEventControl;
import nl.branorio.checkforhotmail.data.SnoozeItem;

public class SnoozeActivity extends BaseActivity<SnoozePresenter>
        implements SnoozeContract.View<SnoozePresenter>, OnEventControl {

    /**
     * Result extra key; its value is the long returned by getTimeSnooze, which comes from
     * Calendar.getTimeInMillis in the presenter.
     */
    public static final String EXTRA_DATA_SNOOZE = "extra_data_snooze";

    @BindView(R.id.rv_data) RecyclerView rvData;
    @BindView(R.id.iv_list_acc) View ivListAcc;
    @BindView(R.id.tv_title) TextView tvTitle;
    @BindView(R.id.tv_sub_title) TextView tvSubTitle;

    /**
     * Holds the cancel and choose buttons; it stays hidden until a position is selected, so choose
     * cannot be pressed while the presenter's position is -1.
     */
    @BindView(R.id.ll_action_bottom) View llActionButton;

    private ListSnoozeAdapter mAdapter;

    @OnClick({R.id.tv_cancel,R.id.tv_choose})
    public void onClickActionButton(View view) {
        switch (view.getId()) {
            case R.id.tv_cancel:
                setResult(RESULT_CANCELED);
                finish();
                break;

            case R.id.tv_choose:
                Intent intentResult = new Intent();
                // Reached only while the bar is visible, so a position is selected and
                // getTimeSnooze indexes a real item.
                intentResult.putExtra(EXTRA_DATA_SNOOZE,mPresenterAction.getTimeSnooze());
                setResult(RESULT_OK, intentResult);
                finish();
                break;
        }
    }

    public static void openActivity(BaseActivity activity, int requestCode) {
        activity.goNextScreen(SnoozeActivity.class, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter must exist before initialView, which calls showListSnooze to fill the
        // adapter.
        mPresenterAction = new SnoozePresenter(this);
        setContentView(R.layout.activity_snooze);

        initialView(savedInstanceState);
    }

    private void initialView(Bundle savedInstanceState) {
        ivListAcc.setVisibility(View.GONE);
        tvTitle.setText(getString(R.string.text_snooze_until));
        tvSubTitle.setVisibility(View.GONE);
        //Recycler View
        rvData.setHasFixedSize(true);
        rvData.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new ListSnoozeAdapter();
        mAdapter.setListener(this);
        rvData.setAdapter(mAdapter);

        // Fills the adapter through renderView; the two calls after it hide the bar and add the
        // bottom margin, since nothing is selected yet.
        mPresenterAction.showListSnooze();
        checkShowActionBottom();
        setMarginForRecyclerView();
    }

    @Override
    public void renderView(List<SnoozeItem> snoozeItems) {
        mAdapter.addAllItems(snoozeItems);
    }

    @Override
    public void onEventControl(int typeAction, BaseItem data, View view, int position) {
        switch (typeAction) {

            case ListSnoozeAdapter.ACTION_CHOOSE_ITEM:
                int currentPosition = mPresenterAction.getCurrentPosition();
                // Selection is single-choice, and adapter positions are used directly as indexes
                // into the presenter's list, since both follow the order built by showListSnooze.
                // For example, with 0 selected, tapping 2 clears and redraws item 0, sets and
                // redraws item 2, and stores 2. Tapping the already selected item matches neither
                // branch, so it stays selected.
                if(currentPosition != -1 && currentPosition != position) {
                    //deselect previous item
                    mAdapter.getItemAt(currentPosition).setSelected(false);
                    mAdapter.notifyItemChanged(currentPosition);
                    //select current item
                    mAdapter.getItemAt(position).setSelected(true);
                    mAdapter.notifyItemChanged(position);
                    //Set currentPosition
                    mPresenterAction.setCurrentPosition(position);
                } else if(currentPosition == -1) {
                    //select current item
                    mAdapter.getItemAt(position).setSelected(true);
                    mAdapter.notifyItemChanged(position);
                    //Set currentPosition
                    mPresenterAction.setCurrentPosition(position);
                }
                // Refreshes the bar and margin; on the first selection they switch from hidden
                // with margin to visible with zero margin.
                checkShowActionBottom();
                setMarginForRecyclerView();
                break;

            default:
                break;
        }
    }

    private void checkShowActionBottom() {
        if(mPresenterAction.getCurrentPosition() == -1) {
            llActionButton.setVisibility(View.GONE);
        } else {
            llActionButton.setVisibility(View.VISIBLE);
        }
    }

    private void setMarginForRecyclerView() {
        // The cast requires the RecyclerView's parent to be a BoxInsetLayout, otherwise a
        // ClassCastException is thrown.
        BoxInsetLayout.LayoutParams params = (BoxInsetLayout.LayoutParams)rvData.getLayoutParams();
        if(mPresenterAction.getCurrentPosition() == -1) {
            // Extra bottom margin only while the bar is hidden; once a position is set the margin
            // drops to 0.
            params.bottomMargin = getResources().getDimensionPixelSize(R.dimen.padding_rv_bottom);
        } else {
            params.bottomMargin = 0;
        }
        // Setting the params back is what makes the layout apply the changed margin.
        rvData.setLayoutParams(params);
    }
}
