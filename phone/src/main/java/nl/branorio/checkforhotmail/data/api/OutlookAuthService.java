/*
 * Exchanges an authorization code for tokens and refreshes them, as form-encoded POSTs to the
 * common v2.0 token path; the resource parameter is sent as the scope field.
 */
package nl.branorio.checkforhotmail.data.api;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

import rx.Observable;

import nl.branorio.checkforhotmail.data.model.vo.TokenVO;

public interface OutlookAuthService {
    @POST("common/oauth2/v2.0/token")
    @FormUrlEncoded
    Observable<TokenVO> getToken(@Field("client_id") String clientId,
                                 @Field("code") String code,
                                 @Field("redirect_uri") String redirectUri,
                                 @Field("scope") String resource,
                                 @Field("grant_type") String grantType);

    /**
     * Refresh repeats scope and redirect_uri alongside the refresh token, and neither call sends a
     * client secret.
     */
    @POST("common/oauth2/v2.0/token")
    @FormUrlEncoded
    Observable<TokenVO> refreshToken(@Field("client_id") String clientId,
                                     @Field("refresh_token") String refreshToken,
                                     @Field("redirect_uri") String redirectUri,
                                     @Field("scope") String resource,
                                     @Field("grant_type") String grantType);
}
