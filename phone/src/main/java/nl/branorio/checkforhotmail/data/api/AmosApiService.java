/*
 * Declares Retrofit calls that return RxJava Observables for reading a config, registering a user,
 * adding an account and updating user settings; register-user and add-account take the same
 * SignUpVO body and both yield a UserVO.
 */
package nl.branorio.checkforhotmail.data.api;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;

import rx.Observable;

import nl.branorio.checkforhotmail.data.model.vo.ConfigVO;
import nl.branorio.checkforhotmail.data.model.vo.amos.SignUpVO;
import nl.branorio.checkforhotmail.data.model.vo.amos.UserVO;

public interface AmosApiService {
    @GET("get-config")
    Observable<ConfigVO> getConfig();

    @POST("register-user")
    Observable<UserVO> signUp(@Body SignUpVO signUpVO);

    @POST("add-account")
    Observable<UserVO> addAccount(@Body SignUpVO signUpVO);

    @PUT("update-user")
    Observable<Object> uploadSettings(@Body UserVO sendUserVO);
}
