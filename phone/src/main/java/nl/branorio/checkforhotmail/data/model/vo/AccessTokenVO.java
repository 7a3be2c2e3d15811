/*
 * Holds a token type and an access token, which getToken joins with a space.
 */
package nl.branorio.checkforhotmail.data.model.vo;

public class AccessTokenVO {
    public String tokenType;
    public String accessToken;

    public String getToken() {
        return tokenType + " " + accessToken;
    }
}
