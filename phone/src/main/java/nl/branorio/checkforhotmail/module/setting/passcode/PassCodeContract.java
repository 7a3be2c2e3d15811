package nl.branorio.checkforhotmail.module.setting.passcode;

import nl.branorio.checkforhotmail.mvp.BaseView;

/**
 * Setting or changing the passcode. The screen does the digit work itself; the view needs no more
 * than the base view.
 */
public interface PassCodeContract {

    interface View<P> extends BaseView<P> {
    }
}
