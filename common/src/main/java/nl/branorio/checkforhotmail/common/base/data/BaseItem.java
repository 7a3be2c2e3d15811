/*
 * Base model for list items and parsed responses. Each instance carries an Error with a code and a
 * message, read by Gson from the JSON "error" key. The no-argument constructor starts with an
 * empty Error, so getError is non-null until setError replaces it.
 */
package nl.branorio.checkforhotmail.common.base.data;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class BaseItem implements Serializable {

    @SerializedName("error")
    private Error error;

    public BaseItem() {
        this.error = new Error();
    }

    public BaseItem(String errorCode, String errorMessage) {
        this.error = new Error(errorCode, errorMessage);
    }

    /**
     * Returns null here; subclasses that have an address override it.
     */
    public String getEmail() {
        return null;
    }

    public void setError(Error error) {
        this.error = error;
    }

    public Error getError() {
        return error;
    }

    /**
     * Alternative shape for responses whose "error" value is a plain string rather than an object.
     */
    public static class ErrorString {
        @SerializedName("error")
        public String error;
    }

    public static class Error implements Serializable {
        public static final String UN_AUTHORIZED = "Unauthorized";
        public static final String UN_AUTHORIZED_ONEDRIVE = "InvalidAuthenticationToken";
        public static final String UN_AUTHORIZED_GMAIL = "Invalid Credentials";

        @SerializedName("code")
        public String code;

        @SerializedName("message")
        public String message;

        public Error() {

        }

        public Error(String code, String message) {
            this.code = code;
            this.message = message;
        }

        /**
         * True when code is "401", "Unauthorized" or "InvalidAuthenticationToken", or when message
         * is "Invalid Credentials". For example, code "403" with message "Invalid Credentials"
         * counts as unauthorized. A null code and message give false, because every constant
         * compared is non-null.
         */
        public boolean isUnAuthorized() {
            return TextUtils.equals("401", code)
                    || TextUtils.equals(UN_AUTHORIZED_GMAIL, message)
                    || TextUtils.equals(UN_AUTHORIZED, code)
                    || TextUtils.equals(UN_AUTHORIZED_ONEDRIVE, code)
                    ;
        }
    }


}
