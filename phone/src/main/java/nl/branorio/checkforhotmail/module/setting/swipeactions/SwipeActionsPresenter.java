/*
 * Builds the picker list for one swipe side and, on leaving, syncs both sides to the user
 * settings. onSwipeActionClicked reads the side's current value from preferences and marks the
 * matching entry. onBackClicked compares both sides with the values read when the presenter was
 * made, saves the settings only when one differs, and always finishes with RESULT_OK.
 */
package nl.branorio.checkforhotmail.module.setting.swipeactions;

import android.app.Activity;

import com.alphamailapps.connectmailforoutlook.R;

import java.util.ArrayList;
import java.util.List;

import nl.branorio.checkforhotmail.common.utils.PreferenceUtils;
import nl.branorio.checkforhotmail.data.model.constant.OutlookField;
import nl.branorio.checkforhotmail.data.model.vo.amos.UserVO;
import nl.branorio.checkforhotmail.data.source.MailDataSource;
import nl.branorio.checkforhotmail.mvp.BasePresenter;
import nl.branorio.checkforhotmail.util.AccountUtil;
import nl.branorio.checkforhotmail.util.EventColors;
import nl.branorio.checkforhotmail.util.schedulers.SchedulerProvider;

/**
 * Offers every swipe action, the stored one picked (left: archive, right: delete until set). The
 * screen stores a pick under the side's key; leaving copies both sides into the user's settings
 * for the app API when either changed.
 */
public class SwipeActionsPresenter extends BasePresenter<SwipeActionsContract.SwipeActionsView> {

    /**
     * ACTIONS and ICONS are parallel arrays of seven entries: index i pairs an action value with
     * its icon, so a new action must go into both at the same position.
     */
    private static final int[] ACTIONS = {OutlookField.SwipeAction.NONE, OutlookField.SwipeAction.SCHEDULE,
            OutlookField.SwipeAction.ARCHIVE, OutlookField.SwipeAction.DELETE, OutlookField.SwipeAction.FLAG,
            OutlookField.SwipeAction.READ, OutlookField.SwipeAction.MOVE};
    private static final int[] ICONS = {R.drawable.ic_close, R.drawable.ic_schedule_navi_gray,
            R.drawable.ic_archive_first, R.drawable.ic_garbage, R.drawable.ic_flag_swipe, R.drawable.ic_read_mail,
            R.drawable.ic_envelope_blue};

    /**
     * Field initialisers run at construction, so these capture both sides before any pick and
     * serve as the baseline for onBackClicked.
     */
    private final int startLeft = left();
    private final int startRight = right();

    public SwipeActionsPresenter(SwipeActionsContract.SwipeActionsView view, SchedulerProvider schedulers,
                                 MailDataSource dataSource) {
        super(view, schedulers, dataSource);
    }

    public void onSwipeActionClicked(String prefKey) {
        // Any key other than the right side's, null included, is treated as the left side.
        int current = "key_swipe_right_action".equals(prefKey) ? right() : left();
        List<SwipeAction> actions = new ArrayList<>();
        for (int i = 0; i < ACTIONS.length; i++) {
            // With the right side never set, current is DELETE, so the entry whose value is DELETE
            // is the selected one.
            actions.add(new SwipeAction(ACTIONS[i], EventColors.getSwipeLabel(ACTIONS[i], prefKey), ICONS[i],
                    ACTIONS[i] == current));
        }
        mvpView.showActionPicker(prefKey, actions);
    }

    public void onBackClicked() {
        // Picking a new action and then the start one again leaves both sides equal, so nothing is
        // written.
        if (left() != startLeft || right() != startRight) {
            UserVO user = AccountUtil.getUserSettings();
            user.setSwipeMailLeft(left());
            user.setSwipeMailRight(right());
            AccountUtil.saveUserSettings(context, user);
        }
        mvpView.finishWithResult(Activity.RESULT_OK);
    }

    private static int left() {
        return PreferenceUtils.getInt("key_swipe_left_action", OutlookField.SwipeAction.ARCHIVE);
    }

    private static int right() {
        return PreferenceUtils.getInt("key_swipe_right_action", OutlookField.SwipeAction.DELETE);
    }
}
