/*
 * Defines the snooze picker's calls. The presenter builds the list and passes it to renderView,
 * and it tracks the selected index whose time getTimeSnooze returns.
 */
package nl.branorio.checkforhotmail.module.email.detail.action.snooze;

import java.util.List;

import nl.branorio.checkforhotmail.base.BaseMVPView;
import nl.branorio.checkforhotmail.base.BasePresenter;
import nl.branorio.checkforhotmail.data.SnoozeItem;

public interface SnoozeContract {
    interface View<P extends BasePresenter> extends BaseMVPView<P> {
        void renderView(List<SnoozeItem> snoozeItems);
    }
    interface Action {
        void showListSnooze();
        int getCurrentPosition();
        void setCurrentPosition(int position);
        long getTimeSnooze();
    }
}
