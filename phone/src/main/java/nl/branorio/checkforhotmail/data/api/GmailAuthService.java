/*
 * Exchanges an authorization code for tokens and refreshes them, both as form-encoded POSTs to the
 * same token path; the caller picks grant_type in each case.
 */
package nl.branorio.checkforhotmail.data.api;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

import rx.Observable;

import nl.branorio.checkforhotmail.data.model.vo.TokenVO;

public interface GmailAuthService {
    @POST("oauth2/v4/token")
    @FormUrlEncoded
    Observable<TokenVO> getToken(@Field("client_id") String clientId,
                                 @Field("code") String code,
                                 @Field("redirect_uri") String redirectUri,
                                 @Field("client_secret") String clientSecret,
                                 @Field("grant_type") String grantType);

    /**
     * Unlike getToken, the refresh request sends no client_secret field.
     */
    @POST("oauth2/v4/token")
    @FormUrlEncoded
    Observable<TokenVO> refreshToken(@Field("client_id") String clientId,
                                     @Field("refresh_token") String refreshToken,
                                     @Field("redirect_uri") String redirectUri,
                                     @Field("grant_type") String grantType);
}
