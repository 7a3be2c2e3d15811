/*
 * Settings screen for choosing what a swipe right and a swipe left do. The subtitles show the
 * saved choices, read from preferences under "key_swipe_right_action" and "key_swipe_left_action".
 * Tapping a row only passes that key to the presenter, which answers through showActionPicker with
 * the options. A dialog lists them, and its OK button sends the first selected option to onAction,
 * with this activity as the callback. onAction updates the matching subtitle, saves the option's
 * value under the same key and closes the dialog.
 */
package nl.branorio.checkforhotmail.module.setting.swipeactions;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.alphamailapps.connectmailforoutlook.R;

import java.util.List;

import nl.branorio.checkforhotmail.adapter.SwipeActionsAdapter;
import nl.branorio.checkforhotmail.callback.ActionCallback;
import nl.branorio.checkforhotmail.mvp.BaseActivity;
import nl.branorio.checkforhotmail.common.utils.PreferenceUtils;
import nl.branorio.checkforhotmail.util.AnalyticsUtils;
import nl.branorio.checkforhotmail.util.EventColors;
import nl.branorio.checkforhotmail.data.model.constant.OutlookField;

public class SwipeActionsSettingActivity extends BaseActivity<SwipeActionsPresenter> implements
        ActionCallback, SwipeActionsContract.SwipeActionsView<SwipeActionsPresenter> {

    @BindView(R.id.toolbar)
    Toolbar toolbar;

    @BindView(R.id.subtitleSwipeRight)
    TextView subtitleSwipeRight;

    @BindView(R.id.subtitleSwipeLeft)
    TextView subtitleSwipeLeft;

    public static void start(BaseActivity activity) {
        activity.start(SwipeActionsSettingActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_swipe_actions_setting);

        setSupportActionBar(toolbar);

        // The title, up arrow and navigation icon are set only when an action bar exists.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(R.string.setting_swipe_actions);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            toolbar.setNavigationIcon(R.drawable.ic_navigation);
        }

        // Fills both rows from the stored preferences when the screen is created.
        updateSubtitles();

    }

    @Override
    public void showActionPicker(final String key, final List<SwipeAction> swipeActions) {
        // Any key other than the right-swipe key gets the left title, so an unknown key is shown
        // as the left picker.
        if (key.equals("key_swipe_right_action")) {
            showSwipeActionDialog(getString(R.string.setting_set_swiping_actions_right), swipeActions, key, this);
        } else {
            showSwipeActionDialog(getString(R.string.setting_set_swiping_actions_left), swipeActions, key, this);
        }
    }

    public void updateSubtitles() {
        // When nothing is saved, right falls back to DELETE and left to ARCHIVE; the key is also
        // passed so the label can depend on the direction.
        final String rightTitle = EventColors.getLabel(PreferenceUtils.getInt("key_swipe_right_action", OutlookField.SwipeAction.DELETE),
                "key_swipe_right_action");
        final String leftTitle = EventColors.getLabel(PreferenceUtils.getInt("key_swipe_left_action", OutlookField.SwipeAction.ARCHIVE),
                "key_swipe_left_action");

        subtitleSwipeRight.setText(rightTitle);
        subtitleSwipeLeft.setText(leftTitle);
    }

    @Override
    protected void injectDependencies() {
        SwipeActionsComponent.builder().
                appComponent(getAppComponent()).
                swipeActionsModule(new SwipeActionsModule(this)).
                build().
                inject(this);
    }

    @Override
    public boolean
    onOptionsItemSelected(MenuItem item) {
        boolean retValue;
        switch (item.getItemId()) {
            case android.R.id.home:
                presenter.onBackClicked();
                retValue = true;
                break;

            default:
                retValue = super.onOptionsItemSelected(item);
                break;
        }
        return retValue;
    }

    @OnClick(R.id.rlSwipeRight)
    public void onSwipeRight() {
        // The picker does not open here; it appears once the presenter calls showActionPicker with
        // this key.
        presenter.onSwipeActionClicked("key_swipe_right_action");
    }

    @OnClick(R.id.rlSwipeLeft)
    public void onSwipeLeft() {
        presenter.onSwipeActionClicked("key_swipe_left_action");
    }

    @Override
    public void finishWithResult(int resultRequestKey) {
        // Only RESULT_OK is recorded; any other code finishes with the default RESULT_CANCELED.
        if (resultRequestKey == RESULT_OK) {
            setResult(resultRequestKey);
        }
        finish();
    }

    @Override
    public void onBackPressed() {
        // The toolbar home button only notifies the presenter, while the hardware back button also
        // runs the default back handling afterwards.
        presenter.onBackClicked();
        super.onBackPressed();
    }

    public void showSwipeActionDialog(final String label, final List<SwipeAction> swipeActions, final String key,
                                      final ActionCallback actionCallback) {

        final Dialog mDialog = AnalyticsUtils.createDialog(this, R.layout.popup_swipe_actions);

        // If no dialog can be created, nothing is shown and the choice stays unchanged.
        if (mDialog != null) {
            ((TextView) mDialog.findViewById(R.id.tv_title)).setText(label);

            final TextView cancel = (TextView) mDialog.findViewById(R.id.bt_cancel);
            final TextView ok = (TextView) mDialog.findViewById(R.id.bt_ok);

            RecyclerView rvActionSwipe = (RecyclerView) mDialog.findViewById(R.id.rv_action_swipe);
            rvActionSwipe.setLayoutManager(new LinearLayoutManager(this));
            rvActionSwipe.setHasFixedSize(true);
            SwipeActionsAdapter swipeActionsAdapter = new SwipeActionsAdapter();
            swipeActionsAdapter.addAllItems(swipeActions);
            rvActionSwipe.setAdapter(swipeActionsAdapter);

            // Cancel passes RESULT_CANCELED with no model or key, and onCancel only dismisses the
            // dialog.
            cancel.setOnClickListener(v -> actionCallback.onCancel(RESULT_CANCELED, null, null, mDialog));

            // Reports the first selected action, if any
            ok.setOnClickListener(v -> {
                // If no item is selected, the loop ends with no callback and the dialog stays
                // open; the result code 0 is not read by onAction.
                for (int i = 0; i < swipeActionsAdapter.getItems().size(); i++) {
                    if (swipeActionsAdapter.getItemAt(i).isSelected()) {
                        actionCallback.onAction(0, swipeActionsAdapter.getItemAt(i), key, mDialog);
                        break;
                    }
                }
            });

            mDialog.show();
        }
    }

    @Override
    public void onAction(int result, Object modelSelected, Object key, Dialog mDialog) {
        // The key is compared with both preference keys; a key matching neither changes nothing
        // and only closes the dialog. The model must be a SwipeAction, otherwise the cast throws.
        if (key.equals("key_swipe_right_action")) {
            subtitleSwipeRight.setText(((SwipeAction) modelSelected).getTitle());
            // The stored number is the option's value, while the subtitle shows its title, so both
            // stay in step until updateSubtitles rebuilds the label from the value.
            PreferenceUtils.saveInt("key_swipe_right_action", ((SwipeAction) modelSelected).getValue());
        }
        if (key.equals("key_swipe_left_action")) {
            subtitleSwipeLeft.setText(((SwipeAction) modelSelected).getTitle());
            PreferenceUtils.saveInt("key_swipe_left_action", ((SwipeAction) modelSelected).getValue());
        }
        // Dismissed in every case, including when no key matched.
        mDialog.dismiss();
    }

    @Override
    public void onCancel(int result, Object modelSelected, Object key, Dialog mDialog) {
        mDialog.dismiss();
    }
}
