/*
 * Holds one account's OAuth token set and can be built either from a stored TokenEntity or from a
 * fresh TokenVO response. The token strings and email carry @Expose, but the account type does
 * not. The response constructor and update() can both be applied to the same item, so a token
 * refresh changes it in place. getToken joins the type and access token into a single header-style
 * string.
 */
package nl.branorio.checkforhotmail.data.model.item;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

import nl.branorio.checkforhotmail.common.base.data.BaseItem;
import nl.branorio.checkforhotmail.data.model.constant.AccountType;
import nl.branorio.checkforhotmail.data.model.vo.TokenVO;
import nl.branorio.checkforhotmail.db.DataUtils;
import nl.branorio.checkforhotmail.db.account.TokenEntity;

public class TokenItem extends BaseItem implements Serializable {
    @Expose
    private String tokenType;
    @Expose
    private String accessToken;
    @Expose
    private String refreshToken;
    @Expose
    private String idToken;
    @Expose
    private String email;

    private AccountType accountType;

    /**
     * Copies the persisted token fields as they are and turns the stored account-type value back
     * into an enum with AccountType.get.
     */
    public TokenItem(TokenEntity tokenResponse) {
        this.idToken = tokenResponse.getIdToken();
        this.tokenType = tokenResponse.getTokenType();
        this.accessToken = tokenResponse.getAccessToken();
        this.refreshToken = tokenResponse.getRefreshToken();
        this.email = tokenResponse.getEmail();
        this.accountType = AccountType.get(tokenResponse.getAccountType());
    }

    /**
     * Builds the item from a token response. The caller passes the email and account type because
     * the response object does not carry them.
     */
    public TokenItem(TokenVO tokenVO, AccountType accountType, String email) {
        idToken = tokenVO.getIdToken();
        // If the response has no id token, a generated id is used instead, so a newly built item
        // never has a null idToken.
        if (idToken == null) {
            idToken = DataUtils.generateId();
        }
        tokenType = tokenVO.getTokenType();
        accessToken = tokenVO.getAccessToken();
        refreshToken = tokenVO.getRefreshToken();
        this.email = email;
        this.accountType = accountType;
    }

    @Override
    public String getEmail() {
        return email;
    }

    public String getTokenType() {
        return tokenType;
    }

    public void setTokenType(String tokenType) {
        this.tokenType = tokenType;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    public String getIdToken() {
        return idToken;
    }

    public void setIdToken(String idToken) {
        this.idToken = idToken;
    }

    /**
     * Joins the two parts with one space. For example, type "Bearer" and token "abc" give "Bearer
     * abc".
     */
    public String getToken() {
        return tokenType + " " + accessToken;
    }

    /**
     * Overwrites the access token, id token and type with the new response's values, including
     * nulls. Unlike the constructor, it does not fall back to a generated id.
     */
    public void update(TokenVO tokenVO) {
        accessToken = tokenVO.getAccessToken();
        idToken = tokenVO.getIdToken();
        tokenType = tokenVO.getTokenType();
        // The current refresh token is kept when the new response leaves it out, so a later
        // refresh can still use it.
        refreshToken = tokenVO.getRefreshToken() != null ? tokenVO.getRefreshToken() : refreshToken;
    }

    public AccountType getAccountType() {
        return accountType;
    }

    public void setAccountType(AccountType accountType) {
        this.accountType = accountType;
    }
}
