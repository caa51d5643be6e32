package cn.calsania.common.network.exception;

import android.util.Log;

import com.google.gson.JsonParseException;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;

import retrofit2.HttpException;

/**
 * A failed call with a text to show the user.
 */
public class CustomException extends Exception {

    public static final int UNKNOWN = 1000;
    public static final int PARSE_ERROR = 1001;
    public static final int NETWORK_ERROR = 1002;
    public static final int TIMEOUT_ERROR = 1003;
    public static final int HTTP_ERROR = 1004;

    private static final String TAG = "CustomException";

    private final int code;
    private final String displayMessage;

    public CustomException(int code, String displayMessage, Throwable cause) {
        super(displayMessage, cause);
        this.code = code;
        this.displayMessage = displayMessage;
    }

    public static CustomException handleException(Throwable e) {
        Log.e(TAG, "request failed", e);
        if (e instanceof CustomException) {
            return (CustomException) e;
        }
        if (e instanceof ApiException) {
            return new CustomException(((ApiException) e).getCode(),
                    StringUtils.defaultIfBlank(e.getMessage(), "系统异常，请稍后再试"), e);
        }
        if (e instanceof JsonParseException || e instanceof JSONException) {
            return new CustomException(PARSE_ERROR, "数据解析错误，请稍后再试", e);
        }
        if (e instanceof SocketTimeoutException) {
            return new CustomException(TIMEOUT_ERROR, "网络连接超时，请稍后再试", e);
        }
        if (e instanceof ConnectException || e instanceof UnknownHostException) {
            return new CustomException(NETWORK_ERROR, "网络无连接，请检查网络...", e);
        }
        if (e instanceof HttpException) {
            return new CustomException(HTTP_ERROR, "服务器异常，请稍后再试", e);
        }
        return new CustomException(UNKNOWN, "系统异常，请稍后再试", e);
    }

    public int getCode() {
        return code;
    }

    public String getDisplayMessage() {
        return displayMessage;
    }
}
