/*
 * Answers the system account framework for the app's account type. Adding an account returns an
 * intent to the app's onboarding screen rather than an account. Editing properties, token
 * requests, token labels and credential updates throw UnsupportedOperationException. Confirming
 * credentials returns null, and a feature check answers false.
 */
package nl.branorio.checkforhotmail.service.syncaccount;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import nl.branorio.checkforhotmail.module.login.onboarding.OnBoardingActivity;

/**
 * The authenticator of the app's system account, which only carries the contacts sync. Adding an
 * account from the system settings opens the app's sign-in; the app keeps the tokens itself, so
 * the system gets none.
 */
public class AccountAuthenticator extends AbstractAccountAuthenticator {
    /**
     * Kept only to build the onboarding intent in addAccount.
     */
    private final Context context;

    public AccountAuthenticator(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public Bundle addAccount(AccountAuthenticatorResponse response, String accountType, String authTokenType,
                             String[] requiredFeatures, Bundle options) {
        Bundle result = new Bundle();
        // With KEY_INTENT in the result, AccountManager starts this activity instead of expecting
        // a finished account. The response extra lets the activity report the outcome back to the
        // caller that asked to add the account.
        result.putParcelable(AccountManager.KEY_INTENT, new Intent(context, OnBoardingActivity.class)
                .putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response));
        return result;
    }

    @Override
    public Bundle editProperties(AccountAuthenticatorResponse response, String accountType) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account, Bundle options) {
        return null;
    }

    @Override
    public Bundle getAuthToken(AccountAuthenticatorResponse response, Account account, String authTokenType,
                               Bundle options) {
        throw new UnsupportedOperationException();
    }

    @Override
    public String getAuthTokenLabel(String authTokenType) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Bundle updateCredentials(AccountAuthenticatorResponse response, Account account, String authTokenType,
                                    Bundle options) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Bundle hasFeatures(AccountAuthenticatorResponse response, Account account, String[] features) {
        Bundle result = new Bundle();
        // False whatever features are named, so a caller that asks for particular features gets a
        // negative answer for these accounts.
        result.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, false);
        return result;
    }
}
