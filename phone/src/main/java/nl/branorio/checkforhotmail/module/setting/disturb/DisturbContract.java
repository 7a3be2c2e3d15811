package nl.branorio.checkforhotmail.module.setting.disturb;

import nl.branorio.checkforhotmail.mvp.BaseView;

/**
 * Do not disturb: on or off, and the quiet time from and to (minutes since midnight).
 */
public interface DisturbContract {

    interface View<P> extends BaseView<P> {
        void setDisturbEnabled(boolean enabled);

        void showTimePickerDialog(int requestCode);

        void finishWithResult(int resultCode);
    }
}
