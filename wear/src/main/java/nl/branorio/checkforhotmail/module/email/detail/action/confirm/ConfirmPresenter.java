/*
 * Presenter for the confirmation screen; it only passes its view to BasePresenter and adds no
 * behaviour of its own.
 */
package nl.branorio.checkforhotmail.module.email.detail.action.confirm;

import android.support.annotation.NonNull;

import nl.branorio.checkforhotmail.base.BasePresenter;

public class ConfirmPresenter extends BasePresenter<ConfirmContract.View> implements ConfirmContract.Action {

    public ConfirmPresenter(@NonNull ConfirmContract.View presenterView) {
        super(presenterView);
    }
}
