/*
 * Pairs the event list's presenter actions with the view callbacks the presenter drives:
 * ListEventPresenter implements Action and ListEventActivity implements View.
 */
package nl.branorio.checkforhotmail.module.event.list;

import android.content.Intent;

import java.util.List;

import nl.branorio.checkforhotmail.base.BaseMVPView;
import nl.branorio.checkforhotmail.base.BasePresenter;
import nl.branorio.checkforhotmail.data.EventItem;

public interface ListEventContract {
    interface Action {
        void handleChangeAccount(int resultCode, Intent data);

        void handleIntent(Intent intent);

        void viewMoreOnPhone();
    }
    interface View<P extends BasePresenter> extends BaseMVPView<P> {
        /**
         * positionToday indexes into items after header rows and any today block have been
         * inserted.
         */
        void renderDataList(List<EventItem> items, int positionToday);
        void setAccountEmail(String accountEmail);
        void enableChangeAccount(boolean isEnable);
    }
}
