/*
 * Gathers account identity, both tokens, device details and a type string into one Gson-serialized
 * sign-up body. Two constructors fill the same fields, one from an OutlookProfileVO and one from a
 * GmailProfileVO, and they handle tokens and device values identically.
 */
package nl.branorio.checkforhotmail.data.model.vo.amos;

import com.google.gson.annotations.SerializedName;

import nl.branorio.checkforhotmail.data.model.vo.OutlookProfileVO;
import nl.branorio.checkforhotmail.data.model.vo.TokenVO;
import nl.branorio.checkforhotmail.data.model.vo.gmail.GmailProfileVO;

public class SignUpVO {


    public String accountId;

    public String name;

    public String email;

    public String refreshToken;

    public String accessToken;

    public String deviceToken;

    public String deviceId;

    /**
     * Only this field has a SerializedName, so it goes out as user_id while the rest keep their
     * Java names as keys. Neither constructor sets it, so it stays null unless assigned
     * afterwards.
     */
    @SerializedName("user_id")
    public String userId;

    public String appId ="com.example.mailclient";

    public String type;



    public SignUpVO(OutlookProfileVO profileVO, TokenVO tokenVO, String deviceToken, String deviceId, String type){
        accountId = profileVO.getAccountId();
        name = profileVO.getAccountName();
        email = profileVO.getAccountEmail();
        refreshToken = tokenVO.getRefreshToken();
        accessToken = tokenVO.getAccessToken();
        this.deviceToken = deviceToken;
        this.deviceId = deviceId;
        this.type = type;
    }

    public SignUpVO(GmailProfileVO profileVO, TokenVO tokenVO, String deviceToken, String deviceId, String type){
        accountId = profileVO.id;
        name = profileVO.name;
        email = profileVO.email;
        refreshToken = tokenVO.getRefreshToken();
        accessToken = tokenVO.getAccessToken();
        this.deviceToken = deviceToken;
        this.deviceId = deviceId;
        this.type = type;
    }

}
