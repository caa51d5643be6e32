/*
 * Tests account sign-in and binding through the WeChat and QQ entry points against the mock
 * server. Each flow starts from the JavaScript bridge object registered on the full-page game
 * WebView. WeChat answers are simulated by passing a SendAuth.Resp to WXEntryActivity, and QQ
 * answers by starting QQLoginActivity directly or by calling its onActivityResult through
 * reflection. Each case checks request bodies, the stored token and cookie, toasts, whether the
 * entry activity finishes, and how many broadcasts carry code 100 after sign-in or 103 after
 * binding. Broadcast counts accumulate within a test, so later assertions compare against running
 * totals.
 */
package cn.calsania.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.CookieManager;

import cn.calsania.common.jsbridge.AuthInterface;
import cn.calsania.common.manager.TokenManager;
import cn.calsania.game.activity.GameFullPageActivity;
import cn.calsania.game.qqapi.QQLoginActivity;
import cn.calsania.game.wxapi.WXEntryActivity;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import java.lang.reflect.Method;
import java.util.List;

import okhttp3.mockwebserver.RecordedRequest;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class SignInTest extends AppTestCase {

    /**
     * A sign-in response template whose %d fills the profile userId. With 9 it matches the
     * top-level userId; any other value names a different account. Bind cases also add
     * "logon":true in front of the token.
     */
    private static final String SIGNED_IN = "{\"token\":\"new-token\",\"userId\":9,\"userProfile\":{\"profile\":{\"userId\":%d}}}";

    private GameFullPageActivity game;

    /**
     * Starts the game page with a url extra and fetches the object registered as
     * android_wxgame_auth from the WebView shadow, the same object page scripts would call.
     */
    private AuthInterface auth() {
        game = start(GameFullPageActivity.class, intentOf(GameFullPageActivity.class).putExtra("url", "http://g/1"));
        return (AuthInterface) shadowOf((android.webkit.WebView) game.findViewById(R.id.webview_fullpage))
                .getJavascriptInterface("android_wxgame_auth");
    }

    /**
     * Builds the authorization response the WeChat SDK would deliver and passes it to onResp on a
     * newly started entry activity; the activity is returned so callers can wait for it to finish.
     */
    private WXEntryActivity wechatAnswers(int errCode, String code, String state) {
        WXEntryActivity entry = start(WXEntryActivity.class, intentOf(WXEntryActivity.class));
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = errCode;
        resp.code = code;
        resp.state = state;
        entry.onResp(resp);
        return entry;
    }

    private void waitUntilFinishing(Activity activity) throws Exception {
        waitUntil(activity::isFinishing);
    }

    /**
     * Counts broadcasts on the app's broadcast action that carry the given code and are addressed
     * to this package; a missing extra reads as 0, so it never matches 100 or 103.
     */
    private int sent(int code) {
        int count = 0;
        for (Intent intent : broadcasts("cn.calsania.vgame.broadcast")) {
            count += intent.getIntExtra("broadcast", 0) == code && app.getPackageName().equals(intent.getPackage()) ? 1 : 0;
        }
        return count;
    }

    @Test
    public void wechatSignInStoresTheTokenAndTellsOpenPages() throws Exception {
        // The recorded list receives the SDK requests the bridge sends, so the login request's
        // scope can be checked.
        List<BaseReq> requests = recordWxRequests();
        auth().wxLogin();
        assertEquals("snsapi_userinfo", ((SendAuth.Req) requests.get(0)).scope);

        enqueueSuccess(String.format(SIGNED_IN, 9));
        // Code-1 is traded for a session: the body names account.weixinLogin, the code and the app
        // id, and the token is stored, copied into the web host cookie and announced once with
        // code 100.
        waitUntilFinishing(wechatAnswers(BaseResp.ErrCode.ERR_OK, "code-1", null));
        String body = takeRequestBody();
        assertTrue(body, body.contains("method=account.weixinLogin") && body.contains("\"code\":\"code-1\"")
                && body.contains("\"wyOpenAppId\":107741"));
        assertEquals("new-token", TokenManager.getToken());
        assertTrue(CookieManager.getInstance().getCookie(app.getString(R.string.web_host)).contains("token=new-token"));
        assertEquals(1, sent(100));

        // Denied and cancelled answers finish the activity at once and show their string-resource
        // toasts, so no response is queued for them.
        assertTrue(wechatAnswers(BaseResp.ErrCode.ERR_AUTH_DENIED, null, null).isFinishing());
        assertEquals(app.getString(R.string.errcode_deny), ShadowToast.getTextOfLatestToast());
        assertTrue(wechatAnswers(BaseResp.ErrCode.ERR_USER_CANCEL, null, null).isFinishing());
        assertEquals(app.getString(R.string.errcode_cancel), ShadowToast.getTextOfLatestToast());

        // A failed sign-in shows the failure toast, and the count stays at 1, so no new 100
        // broadcast is sent.
        enqueueFailure(500, "err");
        waitUntilFinishing(wechatAnswers(BaseResp.ErrCode.ERR_OK, "code-2", null));
        assertEquals("微信账户登录失败", ShadowToast.getTextOfLatestToast());
        assertEquals(1, sent(100));
    }

    @Test
    public void wechatBindBindsAnotherAccountOnly() throws Exception {
        List<BaseReq> requests = recordWxRequests();
        // An existing token is set, and the bind request is marked by state bindUser.
        TokenManager.setToken("current");
        auth().wxBindUser();
        assertEquals("bindUser", ((SendAuth.Req) requests.get(0)).state);

        // The first response signs in the other account (top-level userId 9, profile userId 5),
        // and the second answers the bind. The bind is the second recorded request, and its
        // encoded body asks for bindUid 5, taken from the profile id. It is sent with the current
        // token, which stays stored.
        enqueueSuccess(String.format(SIGNED_IN, 5).replace("{\"token\"", "{\"logon\":true,\"token\""));
        enqueueSuccess("{\"logon\":true}");
        wechatAnswers(BaseResp.ErrCode.ERR_OK, "code-3", "bindUser");
        waitUntil(() -> sent(103) == 1);
        server.takeRequest();
        RecordedRequest bind = server.takeRequest();
        assertTrue(bind.getBody().readUtf8().contains("method=account.bindUser&json=%7B%22bindUid%22%3A5%7D"));
        assertEquals("current", bind.getHeader("token"));
        assertEquals("current", TokenManager.getToken());

        // With profile userId 9, equal to the top-level userId, the app refuses with the
        // same-account toast and sends no bind call. The count is 3: two requests from the first
        // bind and this sign-in.
        enqueueSuccess(String.format(SIGNED_IN, 9));
        waitUntilFinishing(wechatAnswers(BaseResp.ErrCode.ERR_OK, "code-4", "bindUser"));
        assertEquals("同一账户不能进行绑定操作！", ShadowToast.getTextOfLatestToast());
        assertEquals(3, server.getRequestCount());
        assertEquals(1, sent(103));

        // Profile userId 6 differs, so a bind is tried; the failure message from code 1301 becomes
        // the toast, and no 103 broadcast is added.
        enqueueSuccess(String.format(SIGNED_IN, 6));
        enqueueFailure(1301, "该账户已绑定");
        wechatAnswers(BaseResp.ErrCode.ERR_OK, "code-5", "bindUser");
        waitUntil(() -> "该账户已绑定".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, sent(103));
    }

    /** QQ's activity result, as the QQ app would send it. */
    private static void qqAnswers(QQLoginActivity activity, int resultCode) throws Exception {
        // onActivityResult is not public, so reflection opens it and calls it with request code
        // 11101 and no data intent.
        Method onActivityResult = QQLoginActivity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
        onActivityResult.setAccessible(true);
        onActivityResult.invoke(activity, 11101, resultCode, null);
    }

    private QQLoginActivity startQq(Intent intent) {
        return start(QQLoginActivity.class, intent);
    }

    @Test
    public void qqSignInStoresTheTokenOrReportsCancelErrorAndFailure() throws Exception {
        // qqLogin starts QQLoginActivity, and the intent it recorded is reused to start each case.
        auth().qqLogin();
        Intent login = shadowOf(game).getNextStartedActivity();
        assertEquals(QQLoginActivity.class.getName(), login.getComponent().getClassName());

        // Starting the activity with a success queued completes sign-in: the body names
        // account.qqLogin with an accessToken field and the app id, and one 100 broadcast follows.
        enqueueSuccess(String.format(SIGNED_IN, 9));
        waitUntilFinishing(startQq(login));
        String body = takeRequestBody();
        assertTrue(body, body.contains("method=account.qqLogin") && body.contains("\"accessToken\":\"")
                && body.contains("\"wyOpenAppId\":107743"));
        assertEquals("new-token", TokenManager.getToken());
        assertEquals(1, sent(100));

        enqueueFailure(500, "err");
        QQLoginActivity failed = startQq(login);
        waitUntilFinishing(failed);
        assertEquals("QQ账户登录失败", ShadowToast.getTextOfLatestToast());

        // Each case still queues a 500 failure, so any request the new activity sends gets an
        // answer. RESULT_CANCELED gives the cancel toast, RESULT_FIRST_USER the retry toast, and
        // both finish the activity.
        enqueueFailure(500, "err");
        QQLoginActivity cancelled = startQq(login);
        qqAnswers(cancelled, Activity.RESULT_CANCELED);
        assertEquals("您已取消QQ登录", ShadowToast.getTextOfLatestToast());
        assertTrue(cancelled.isFinishing());

        enqueueFailure(500, "err");
        QQLoginActivity error = startQq(login);
        qqAnswers(error, Activity.RESULT_FIRST_USER);
        assertEquals("QQ登录失败，请稍后重试", ShadowToast.getTextOfLatestToast());
        assertTrue(error.isFinishing());
    }

    @Test
    public void qqBindBindsAnotherAccountOnly() throws Exception {
        TokenManager.setToken("current");
        // The account_mode extra bindUser selects binding; the two queued responses follow the
        // WeChat bind sequence, so bindUid is again 5 from the profile.
        Intent bindIntent = intentOf(QQLoginActivity.class).putExtra("account_mode", "bindUser");
        enqueueSuccess(String.format(SIGNED_IN, 5).replace("{\"token\"", "{\"logon\":true,\"token\""));
        enqueueSuccess("{\"logon\":true}");
        startQq(bindIntent);
        waitUntil(() -> sent(103) == 1);
        server.takeRequest();
        assertTrue(server.takeRequest().getBody().readUtf8().contains("method=account.bindUser&json=%7B%22bindUid%22%3A5%7D"));

        // Same-account refusal again stops at three requests in total.
        enqueueSuccess(String.format(SIGNED_IN, 9));
        waitUntilFinishing(startQq(bindIntent));
        assertEquals("同一账户不能进行绑定操作！", ShadowToast.getTextOfLatestToast());
        assertEquals(3, server.getRequestCount());
    }
}
