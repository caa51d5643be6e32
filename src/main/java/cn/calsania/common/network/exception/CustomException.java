/*
 * Turns any failure from a call into an exception whose message is a Chinese text to show the
 * user, keeping the original as the cause. handleException logs the error, then checks its type in
 * a fixed order, and the first match wins.
 */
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

    private static final String TAG = "CustomException";

    public CustomException(String displayMessage, Throwable cause) {
        super(displayMessage, cause);
    }

    public static CustomException handleException(Throwable e) {
        Log.e(TAG, "request failed", e);
        // An error that was already converted is returned as the same object, so converting it
        // twice changes nothing.
        if (e instanceof CustomException) {
            return (CustomException) e;
        }
        if (e instanceof ApiException) {
            // The server's own message is shown unless it is blank, in which case the generic text
            // is used.
            return new CustomException(StringUtils.defaultIfBlank(e.getMessage(), "系统异常，请稍后再试"), e);
        }
        // Covers both Gson's parse errors and org.json errors, such as those PayInterface can
        // throw.
        if (e instanceof JsonParseException || e instanceof JSONException) {
            return new CustomException("数据解析错误，请稍后再试", e);
        }
        if (e instanceof SocketTimeoutException) {
            return new CustomException("网络连接超时，请稍后再试", e);
        }
        if (e instanceof ConnectException || e instanceof UnknownHostException) {
            return new CustomException("网络无连接，请检查网络...", e);
        }
        if (e instanceof HttpException) {
            return new CustomException("服务器异常，请稍后再试", e);
        }
        // Anything not matched above, including runtime errors, gets the generic text.
        return new CustomException("系统异常，请稍后再试", e);
    }

    public String getDisplayMessage() {
        return getMessage();
    }
}
