package cn.calsania.common.network.response;

/**
 * The envelope of every API answer: result tells success; on failure errorcode and message say
 * why; on success data holds the method's result.
 */
public class ApiResponse<T> {

    private boolean result;

    private int errorcode;

    private String message;

    private T data;

    public static boolean isSuccess(ApiResponse<?> response) {
        return response != null && response.result;
    }

    public boolean getResult() {
        return result;
    }

    public int getErrorcode() {
        return errorcode;
    }

    public String getMessage() {
        return message;
    }

    public T getData() {
        return data;
    }
}
