package nl.branorio.checkforhotmail.module.contact.detail.info;

/**
 * The Info tab: the tab fills its rows from the host's contact, so it asks nothing of its
 * presenter.
 */
public interface ContactInfoContract {

    interface View<P> {
    }
}
