/*
 * Edits one account's signature, and loadAccount must run first because saveSignature works on the
 * account it stored. A save writes the text onto the account, replaces that address's entry in the
 * user settings list, saves both and reports the text to the view. With no account, or on back,
 * the view gets null instead.
 */
package nl.branorio.checkforhotmail.module.setting.signature.account;

import java.util.Iterator;
import java.util.List;

import nl.branorio.checkforhotmail.data.model.item.AccountItem;
import nl.branorio.checkforhotmail.data.model.item.SignatureItem;
import nl.branorio.checkforhotmail.data.model.vo.amos.UserVO;
import nl.branorio.checkforhotmail.data.source.MailDataSource;
import nl.branorio.checkforhotmail.mvp.BasePresenter;
import nl.branorio.checkforhotmail.util.AccountUtil;
import nl.branorio.checkforhotmail.util.schedulers.SchedulerProvider;

/**
 * The signature is kept on the stored account (new mails take it from there) and in the user's
 * settings for the app API, one entry per address.
 */
public class SignaturePresenter extends BasePresenter<SignatureContract.SignatureView> {

    /**
     * Null until loadAccount finds the id, and it stays null if the lookup fails, which makes
     * saveSignature only report null.
     */
    private AccountItem account;

    public SignaturePresenter(SignatureContract.SignatureView view, SchedulerProvider schedulers,
                              MailDataSource dataSource) {
        super(view, schedulers, dataSource);
    }

    public void loadAccount(String accountId) {
        account = AccountUtil.getAccount(accountId);
        if (account != null) {
            mvpView.showAccount(account);
        }
    }

    public void saveSignature(String signature) {
        if (account == null) {
            mvpView.onSignatureSaved(null);
            return;
        }
        account.signature = signature;
        AccountUtil.save(account);

        UserVO user = AccountUtil.getUserSettings();
        List<SignatureItem> signatures = user.getSignatureMail();
        // Removes every entry for this address, not just the first, so duplicates collapse into
        // the single entry added below; the match is exact and case-sensitive.
        for (Iterator<SignatureItem> it = signatures.iterator(); it.hasNext(); ) {
            if (account.getEmail().equals(it.next().getEmail())) {
                it.remove();
            }
        }
        signatures.add(new SignatureItem(account.getEmail(), signature));
        AccountUtil.saveUserSettings(context, user);
        mvpView.onSignatureSaved(signature);
    }

    public void onBackClicked() {
        mvpView.onSignatureSaved(null);
    }
}
