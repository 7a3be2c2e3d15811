package nl.branorio.checkforhotmail.data.source;

import e.d_2;

import nl.branorio.checkforhotmail.data.model.vo.ConfigVO;
import nl.branorio.checkforhotmail.data.model.vo.amos.SignUpVO;
import nl.branorio.checkforhotmail.data.model.vo.amos.UserVO;

/**
 * Backend calls for app config, sign-up, account addition and settings upload. Each call returns
 * d_2 of its result type.
 */
public interface AmosApiSource {
    d_2<ConfigVO> getConfigApp();

    d_2<UserVO> signUp(SignUpVO signUpVO);

    d_2<UserVO> addAccount(SignUpVO signUpVO);

    d_2<Object> uploadSettings(UserVO userVO);
}
