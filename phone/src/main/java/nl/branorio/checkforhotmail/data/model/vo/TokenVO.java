package nl.branorio.checkforhotmail.data.model.vo;

import com.google.gson.annotations.SerializedName;

import nl.branorio.checkforhotmail.data.model.constant.AccountType;

/**
 * Both sides of a token call: the request fields (client id, code, redirect URI, scope, grant type,
 * account type) that MailRemoteDataSource sends as form fields, and the token endpoint's JSON
 * reply. The request-only fields are transient, so Gson neither writes nor reads them.
 */
public class TokenVO {

    public transient AccountType accountType;

    private transient String clientId;

    private transient String code;

    private transient String redirectUri;

    private transient String grantType;

    @SerializedName("scope")
    private String scope;

    @SerializedName("token_type")
    private String tokenType;

    @SerializedName("access_token")
    private String accessToken;

    @SerializedName("refresh_token")
    private String refreshToken;

    @SerializedName("id_token")
    private String idToken;

    public TokenVO() {
    }

    /**
     * A refresh request: the account's refresh token for a new access token.
     */
    public TokenVO(AccountType accountType, String clientId, String refreshToken, String redirectUri, String scope) {
        this.accountType = accountType;
        this.clientId = clientId;
        this.refreshToken = refreshToken;
        this.redirectUri = redirectUri;
        this.scope = scope;
        this.grantType = "refresh_token";
    }

    /**
     * A token request: what MailRemoteDataSource sends to the provider's token endpoint, e.g. a
     * sign-in's code with grant type "authorization_code".
     */
    public TokenVO(AccountType accountType, String clientId, String code, String redirectUri, String scope,
                   String grantType) {
        this.accountType = accountType;
        this.clientId = clientId;
        this.code = code;
        this.redirectUri = redirectUri;
        this.scope = scope;
        this.grantType = grantType;
    }

    public String getClientId() {
        return clientId;
    }

    public String getCode() {
        return code;
    }

    public String getRedirectUri() {
        return redirectUri;
    }

    public String getGrantType() {
        return grantType;
    }

    public String getScope() {
        return scope;
    }

    public String getTokenType() {
        return tokenType;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public String getIdToken() {
        return idToken;
    }
}
