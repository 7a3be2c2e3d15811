package nl.branorio.checkforhotmail.module.contact.detail;

import nl.branorio.checkforhotmail.mvp.BaseView;

/**
 * One contact with its tabs. The tabs read the contact from the screen; the view needs no more
 * than the base view, which also shows the messages of the tabs' presenters.
 */
public interface ContactDetailContract {

    interface ContactDetailView<P> extends BaseView<P> {
    }
}
