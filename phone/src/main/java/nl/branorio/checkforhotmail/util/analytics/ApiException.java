package nl.branorio.checkforhotmail.util.analytics;

/**
 * A server answer that is an HTTP error, with its status code.
 */
public class ApiException extends RuntimeException {

    public final int code;

    public ApiException(int code, String message) {
        super(message);
        this.code = code;
    }
}
