/*
 * Realm record of an OAuth token, built from a TokenItem. It has no primary key and is reached
 * through the token links of AccountRealm and AccountStorageRealm. The account type is flattened
 * from the enum to its string value, so a query or a comparison must use that string.
 */
package nl.branorio.checkforhotmail.db.account;

import io.realm.RealmObject;

import nl.branorio.checkforhotmail.data.model.item.TokenItem;

/**
 * A stored sign-in token of an account. accountType is the AccountType value ("outlook", "gmail").
 */
public class TokenEntity extends RealmObject {

    private String idToken;

    private String tokenType;

    private String accessToken;

    /**
     * This is what a refresh request sends to get a new access token.
     */
    private String refreshToken;

    private String email;

    private String accountType;

    public TokenEntity() {
    }

    /**
     * item must not be null; every field is copied as it is, and null values stay null.
     */
    public TokenEntity(TokenItem item) {
        this.idToken = item.getIdToken();
        this.tokenType = item.getTokenType();
        this.accessToken = item.getAccessToken();
        this.refreshToken = item.getRefreshToken();
        this.email = item.getEmail();
        // Without this null check, a token item with no type would throw instead of storing null.
        this.accountType = item.getAccountType() == null ? null : item.getAccountType().value;
    }

    public String getIdToken() {
        return idToken;
    }

    public void setIdToken(String idToken) {
        this.idToken = idToken;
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

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getAccountType() {
        return accountType;
    }

    public void setAccountType(String accountType) {
        this.accountType = accountType;
    }
}
