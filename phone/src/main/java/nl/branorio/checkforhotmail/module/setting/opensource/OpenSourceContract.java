package nl.branorio.checkforhotmail.module.setting.opensource;

import nl.branorio.checkforhotmail.mvp.BaseView;

/**
 * The licences of the open-source libraries the app is built with.
 */
public interface OpenSourceContract {

    interface OpenSourceView<P> extends BaseView<P> {
    }
}
