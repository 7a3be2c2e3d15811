/*
 * Declares the view and presenter roles for the confirmation screen; neither role adds methods to
 * its base type.
 */
package nl.branorio.checkforhotmail.module.email.detail.action.confirm;

import nl.branorio.checkforhotmail.base.BaseMVPView;
import nl.branorio.checkforhotmail.base.BasePresenter;

public interface ConfirmContract {
    interface Action {
    }

    interface View<P extends BasePresenter> extends BaseMVPView<P> {
    }
}
