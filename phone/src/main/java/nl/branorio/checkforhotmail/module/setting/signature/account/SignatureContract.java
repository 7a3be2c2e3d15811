/*
 * Declares the two callbacks the signature presenter uses: showAccount after a successful load,
 * and onSignatureSaved with the saved text or null.
 */
package nl.branorio.checkforhotmail.module.setting.signature.account;

import nl.branorio.checkforhotmail.data.model.item.AccountItem;
import nl.branorio.checkforhotmail.mvp.BaseView;

/**
 * Editing one account's signature.
 */
public interface SignatureContract {

    interface SignatureView<P> extends BaseView<P> {
        void onSignatureSaved(String signature);

        void showAccount(AccountItem account);
    }
}
