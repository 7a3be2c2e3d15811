package nl.branorio.checkforhotmail.module.setting.swipeactions;

import java.util.List;

import nl.branorio.checkforhotmail.mvp.BaseView;

/**
 * Picking the action of a left and of a right swipe on the mail list.
 */
public interface SwipeActionsContract {

    interface SwipeActionsView<P> extends BaseView<P> {
        void showActionPicker(String key, List<SwipeAction> swipeActions);

        void finishWithResult(int resultRequestKey);
    }
}
