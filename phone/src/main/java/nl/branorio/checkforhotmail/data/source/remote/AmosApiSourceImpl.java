/*
 * Acts as a thin pass-through for the account API: every method returns the matching
 * AmosApiService call's Observable unchanged, so subscribing, threading and error handling are
 * left to the caller.
 */
package nl.branorio.checkforhotmail.data.source.remote;

import static dagger.internal.Preconditions.checkNotNull;

import rx.Observable;

import nl.branorio.checkforhotmail.data.api.AmosApiService;
import nl.branorio.checkforhotmail.data.model.vo.ConfigVO;
import nl.branorio.checkforhotmail.data.model.vo.amos.SignUpVO;
import nl.branorio.checkforhotmail.data.model.vo.amos.UserVO;
import nl.branorio.checkforhotmail.data.source.AmosApiSource;

public class AmosApiSourceImpl implements AmosApiSource {

    private AmosApiService mAmosApi;

    public AmosApiSourceImpl(AmosApiService service) {
        // A null service fails at construction with a NullPointerException, so the delegating
        // methods never meet a null field.
        mAmosApi = checkNotNull(service, "outlookAuth cannot be null");
    }

    @Override
    public Observable<ConfigVO> getConfigApp() {
        return mAmosApi.getConfig();
    }

    @Override
    public Observable<UserVO> signUp(SignUpVO signUpVO) {
        return mAmosApi.signUp(signUpVO);
    }

    @Override
    public Observable<UserVO> addAccount(SignUpVO signUpVO) {
        return mAmosApi.addAccount(signUpVO);
    }

    @Override
    public Observable<Object> uploadSettings(UserVO userVO) {
        return mAmosApi.uploadSettings(userVO);
    }
}
