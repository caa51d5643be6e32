/*
 * Unit tests of ResponseTransformer.handleResult, fed by in-memory observables: envelopes parsed
 * from JSON strings with the shared Gson, and plain error observables. They check three things. A
 * successful envelope yields its data and updates the stored token. A failed envelope arrives as
 * an ApiException with its code and message. Transport or parse errors arrive as a CustomException
 * that wraps the cause and carries a display text.
 */
package cn.calsania.common.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import cn.calsania.common.manager.TokenManager;
import cn.calsania.common.model.result.ApiResult;
import cn.calsania.common.model.result.LoginResult;
import cn.calsania.common.network.exception.ApiException;
import cn.calsania.common.network.exception.CustomException;
import cn.calsania.common.network.response.ApiResponse;
import cn.calsania.common.network.response.ResponseTransformer;
import cn.calsania.common.util.JsonUtil;
import cn.calsania.game.AppTestCase;

import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import io.reactivex.Observable;
import io.reactivex.observers.TestObserver;

import java.net.ConnectException;
import java.net.SocketTimeoutException;

import org.junit.Test;

public class ResponseTransformerTest extends AppTestCase {

    /**
     * Parses into the full generic envelope type so data becomes a LoginResult; the tests read
     * values and errors as soon as test() returns.
     */
    private static TestObserver<LoginResult> transform(String json) {
        ApiResponse<LoginResult> response = JsonUtil.gson.fromJson(json,
                new TypeToken<ApiResponse<LoginResult>>() {
                }.getType());
        return Observable.just(response).compose(ResponseTransformer.<LoginResult>handleResult()).test();
    }

    @Test
    public void successUnwrapsTheDataAndRefreshesKeepsOrClearsTheToken() {
        // The token is global state, so each step below builds on the one before.
        TokenManager.setToken("old");
        LoginResult kept = transform("{\"result\":true,\"data\":{\"logon\":true,\"userId\":5}}").values().get(0);
        assertEquals(5, kept.getUserId());
        // Data without a refreshToken leaves the stored token as it was.
        assertEquals("old", TokenManager.getToken());

        transform("{\"result\":true,\"data\":{\"logon\":true,\"refreshToken\":\"new\"}}").assertValueCount(1);
        // A non-blank refreshToken replaces the stored token.
        assertEquals("new", TokenManager.getToken());

        transform("{\"result\":true,\"data\":{\"logon\":false}}").assertValueCount(1);
        // logon false clears the token even though the envelope itself succeeded.
        assertNull(TokenManager.getToken());
    }

    @Test
    public void failureReachesTheSubscriberAsAnApiException() {
        TestObserver<LoginResult> observer = transform("{\"result\":false,\"errorcode\":4001,\"message\":\"token失效\"}");
        ApiException error = (ApiException) observer.errors().get(0);
        assertEquals(4001, error.getCode());
        assertEquals("token失效", error.getMessage());
        // An ApiException's display text is the server's own message, here saying the token is
        // invalid.
        assertEquals("token失效", CustomException.handleException(error).getDisplayMessage());
    }

    @Test
    public void callErrorsReachTheSubscriberAsCustomExceptionsWithADisplayText() {
        assertDisplay(new ConnectException(), "网络无连接，请检查网络...");
        assertDisplay(new SocketTimeoutException(), "网络连接超时，请稍后再试");
        assertDisplay(new JsonSyntaxException("bad"), "数据解析错误，请稍后再试");
        // The texts mean no network connection, connection timed out and data parse error. Any
        // other throwable falls back to the generic system-error text.
        assertDisplay(new IllegalStateException(), "系统异常，请稍后再试");
    }

    private static void assertDisplay(Throwable cause, String display) {
        // An error observable skips the envelope checks, so only the mapping of errors is tested.
        TestObserver<ApiResult> observer = Observable.<ApiResponse<ApiResult>>error(cause)
                .compose(ResponseTransformer.<ApiResult>handleResult()).test();
        CustomException error = (CustomException) observer.errors().get(0);
        // The original throwable is kept as the cause itself.
        assertSame(cause, error.getCause());
        assertEquals(display, error.getDisplayMessage());
    }
}
