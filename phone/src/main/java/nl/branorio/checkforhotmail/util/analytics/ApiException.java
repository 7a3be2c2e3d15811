package nl.branorio.checkforhotmail.util.analytics;

/**
 * A failed HTTP call made outside Retrofit (the Ion downloads and uploads), with its status code,
 * so the token wrapper can tell a 401 from other failures as it does with Retrofit's
 * HttpException.
 */
public class ApiException extends RuntimeException {

    private final int code;

    public ApiException(int code, String message) {
        super(code + " " + message);
        this.code = code;
    }

    public int code() {
        return code;
    }
}
