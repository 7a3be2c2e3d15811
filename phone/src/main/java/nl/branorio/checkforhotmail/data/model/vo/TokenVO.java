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
