package nl.branorio.checkforhotmail.data.source;

import rx.Observable;

import nl.branorio.checkforhotmail.data.model.vo.ConfigVO;
import nl.branorio.checkforhotmail.data.model.vo.amos.SignUpVO;
import nl.branorio.checkforhotmail.data.model.vo.amos.UserVO;

/**
 * Backend calls for app config, sign-up, account addition and settings upload. Each call returns
 * Observable of its result type.
 */
public interface AmosApiSource {
    Observable<ConfigVO> getConfigApp();

    Observable<UserVO> signUp(SignUpVO signUpVO);

    Observable<UserVO> addAccount(SignUpVO signUpVO);

    Observable<Object> uploadSettings(UserVO userVO);
}
