package cn.calsania.common.network.exception;

/**
 * An API call that the server answered with a failure: its error code and message.
 */
public class ApiException extends Exception {

    private final int code;

    public ApiException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
