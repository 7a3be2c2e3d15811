package nl.branorio.checkforhotmail.module.login.basegmaillogin;

import android.content.Intent;
import android.net.Uri;

import net.openid.appauth.AuthorizationRequest;
import net.openid.appauth.AuthorizationServiceConfiguration;

import nl.branorio.checkforhotmail.util.network.ApiUrls;

/**
 * The Google sign-in settings (the same ones the re-login in FolderMessageFragment uses) and the
 * screens a sign-in can start from. Each source names the action of the intent that brings the
 * authorization response back to its screen.
 */
public class GmailLoginOptions {

    /**
     * Onboarding reads the response in onCreate, so it is started anew (CLEAR_TOP). Choose login
     * must keep its caller's result, so the waiting screen gets it in onNewIntent (SINGLE_TOP).
     */
    public enum LoginSource {
        ONBOARDING("com.alphamailapps.connectmailforoutlook.HANDLE_AUTHORIZATION_RESPONSE_ONBOARDING",
                Intent.FLAG_ACTIVITY_CLEAR_TOP),
        CHOOSE_LOGIN("com.alphamailapps.connectmailforoutlook.HANDLE_AUTHORIZATION_RESPONSE_CHOOSE_LOGIN",
                Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        public final String action;
        public final int flags;

        LoginSource(String action, int flags) {
            this.action = action;
            this.flags = flags;
        }
    }

    public static final String CLIENT_ID = "YOUR_GOOGLE_CLIENT_ID.apps.googleusercontent.com";

    public static final String REDIRECT_URI = "com.alphamailapps.connectmailforoutlook:/auth";

    private static final String AUTHORIZATION_ENDPOINT = "https://accounts.google.com/o/oauth2/v2/auth";

    private static final String TOKEN_ENDPOINT = "https://www.googleapis.com/oauth2/v4/token";

    private static final String SCOPES = "https://mail.google.com/ https://www.googleapis.com/auth/userinfo.email https://www.googleapis.com/auth/userinfo.profile";

    private GmailLoginOptions() {
    }

    /**
     * The authorization request for a new Google account. The endpoints go to the local server
     * when one is set.
     */
    public static AuthorizationRequest buildRequest() {
        AuthorizationServiceConfiguration serviceConfiguration = new AuthorizationServiceConfiguration(
                Uri.parse(ApiUrls.rewrite(AUTHORIZATION_ENDPOINT)),
                Uri.parse(ApiUrls.rewrite(TOKEN_ENDPOINT)),
                null);
        AuthorizationRequest.Builder builder = new AuthorizationRequest.Builder(
                serviceConfiguration, CLIENT_ID, "code", Uri.parse(REDIRECT_URI));
        builder.setScopes(new String[]{SCOPES});
        return builder.build();
    }
}
