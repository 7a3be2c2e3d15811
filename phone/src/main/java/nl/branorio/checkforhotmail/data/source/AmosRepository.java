/*
 * Passes every AmosApiSource call unchanged to the source given at construction and returns the
 * same Observable, adding no caching or mapping.
 */
package nl.branorio.checkforhotmail.data.source;

import dagger.internal.Preconditions;

import rx.Observable;

import nl.branorio.checkforhotmail.data.model.vo.ConfigVO;
import nl.branorio.checkforhotmail.data.model.vo.amos.SignUpVO;
import nl.branorio.checkforhotmail.data.model.vo.amos.UserVO;

public class AmosRepository implements AmosApiSource {
    private final AmosApiSource mAmosApiSource;

    /**
     * Package-private, so it is built from within this package, as AmosRepository_Factory does. A
     * null source throws NullPointerException here, so the field is never null later.
     */
    AmosRepository(final AmosApiSource amosApiSource) {
        mAmosApiSource = Preconditions.checkNotNull(amosApiSource, "amosApiSource cannot be null");
    }

    @Override
    public Observable<ConfigVO> getConfigApp() {
        return mAmosApiSource.getConfigApp();
    }

    @Override
    public Observable<UserVO> signUp(SignUpVO signUpVO) {
        return mAmosApiSource.signUp(signUpVO);
    }

    @Override
    public Observable<UserVO> addAccount(SignUpVO signUpVO) {
        return mAmosApiSource.addAccount(signUpVO);
    }

    @Override
    public Observable<Object> uploadSettings(UserVO userVO) {
        return mAmosApiSource.uploadSettings(userVO);
    }
}
