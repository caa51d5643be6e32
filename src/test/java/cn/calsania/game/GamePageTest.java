package cn.calsania.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.view.ViewGroup;

import cn.calsania.common.jsbridge.GalleryInterface;
import cn.calsania.common.jsbridge.PanelAssistantInterface;
import cn.calsania.common.jsbridge.PayInterface;
import cn.calsania.common.jsbridge.SystemInterface;
import cn.calsania.common.jsbridge.WeixinInterface;
import cn.calsania.common.manager.StorageManager;
import cn.calsania.common.view.SharePanelView;
import cn.calsania.game.activity.GameFullPageActivity;
import cn.calsania.game.activity.MainActivity;
import cn.calsania.game.activity.SplashActivity;
import cn.calsania.game.wxapi.WXEntryActivity;
import cn.calsania.game.wxapi.WXPayEntryActivity;

import com.rajesh.zlbum.ui.AlbumActivity;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

import okhttp3.mockwebserver.MockResponse;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

public class GamePageTest extends AppTestCase {

    private static final String GAME_URL = "http://w.game-portal.example/play/game/1";

    private GameFullPageActivity game;
    private ShadowWebView web;

    private GameFullPageActivity startGame() {
        game = start(GameFullPageActivity.class, intentOf(GameFullPageActivity.class).putExtra("url", GAME_URL));
        web = shadowOf((WebView) game.findViewById(R.id.webview_fullpage));
        return game;
    }

    private <T> T bridge(String name) {
        return (T) web.getJavascriptInterface(name);
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A view of this class (and id, unless NO_ID) in the game page's windows, popups included. */
    private <T extends View> T shownView(Class<T> cls, int id) {
        for (View root : ((ShadowWindowManagerImpl) Shadow.extract(game.getWindowManager())).getViews()) {
            T found = find(root, cls, id);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static <T extends View> T find(View view, Class<T> cls, int id) {
        if (cls.isInstance(view) && (id == View.NO_ID || view.getId() == id)) {
            return cls.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), cls, id);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private void touch(View view, int action, float x, float y) {
        view.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0));
    }

    private void assertQuitAsksAndCloses() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确定要离开游戏吗？", shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(game.isFinishing());
    }

    @Test
    public void gamePageLoadsWithItsBridgeAndFloatPanel() {
        startGame();
        assertEquals(GAME_URL + "?chn=third1758_taptap", web.getLastLoadedUrl());
        assertTrue(((WebView) game.findViewById(R.id.webview_fullpage)).getSettings().getUserAgentString().contains("HlmyClient/4.0.7"));
        assertEquals(android.webkit.WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE,
                ((WebView) game.findViewById(R.id.webview_fullpage)).getSettings().getMixedContentMode());
        for (String name : new String[]{"weixinBridge", "android_tw_pay", "android_tw_imagelistner", "android_wxgame_auth",
                "android_tw_system", "android_tw_ugc", "android_panelAssistant"}) {
            assertNotNull(name, web.getJavascriptInterface(name));
        }
        View floatPanel = game.findViewById(R.id.panel_float_window);
        assertEquals(View.GONE, floatPanel.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(View.VISIBLE, floatPanel.getVisibility());

        int left = floatPanel.getLeft();
        touch(floatPanel, MotionEvent.ACTION_DOWN, 10, 10);
        touch(floatPanel, MotionEvent.ACTION_MOVE, 30, 40);
        touch(floatPanel, MotionEvent.ACTION_UP, 30, 40);
        assertEquals(left + 20, floatPanel.getLeft());
        assertNull(shownView(View.class, R.id.gameRefreshContainer));

        touch(floatPanel, MotionEvent.ACTION_DOWN, 10, 10);
        touch(floatPanel, MotionEvent.ACTION_UP, 15, 12);
        View refresh = shownView(View.class, R.id.gameRefreshContainer);
        assertEquals(R.drawable.panel_float_opened, shadowOf(floatPanel.getBackground()).getCreatedFromResId());
        int loads = pageLoads();
        refresh.performClick();
        assertEquals(loads + 1, pageLoads());
        assertNull(shownView(View.class, R.id.gameRefreshContainer));
        assertEquals(R.drawable.panel_float_closed, shadowOf(floatPanel.getBackground()).getCreatedFromResId());

        game.onBackPressed();
        assertQuitAsksAndCloses();

        startGame();
        panelBridge().displayNativePanel(false);
        idle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(View.GONE, game.findViewById(R.id.panel_float_window).getVisibility());
    }

    private PanelAssistantInterface panelBridge() {
        return bridge("android_panelAssistant");
    }

    @Test
    public void pagePanelQuitsRefreshesSharesAndAddsShortcut() {
        startGame();
        int loads = pageLoads();
        panelBridge().refresh();
        idle();
        assertEquals(loads + 1, pageLoads());

        panelBridge().share();
        idle();
        assertNotNull(shownView(SharePanelView.class, View.NO_ID));

        panelBridge().addShortcut();
        idle();
        assertEquals("创建图标失败, 请刷新页面后重试!", ShadowToast.getTextOfLatestToast());
        assertEquals("javascript: if(clientdesktopInfo!=undefined) clientdesktopInfo();", web.getLastLoadedUrl());

        panelBridge().quit();
        idle();
        assertQuitAsksAndCloses();
    }

    @Test
    public void wechatShareSendsThePageAndReportsSuccessToIt() throws Exception {
        final List<BaseReq> requests = recordWxRequests();
        startGame();
        game.sendBroadcast(new Intent("hlmy.share.panel.toWxTimeline"));
        idle();
        assertEquals("分享失败", ShadowToast.getTextOfLatestToast());

        server.enqueue(new MockResponse().setBody("thumb"));
        WeixinInterface weixin = bridge("weixinBridge");
        weixin.setShareWxAppMsgJsons("{\"title\":\"好游戏\",\"desc\":\"来玩\",\"img_url\":\"" + server.url("/i.png")
                + "\",\"link\":\"http://w.game-portal.example/s\"}");
        panelBridge().share();
        idle();
        ((ViewGroup) shownView(SharePanelView.class, View.NO_ID)).getChildAt(0).performClick();
        idle();
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !requests.isEmpty();
            }
        });
        SendMessageToWX.Req req = (SendMessageToWX.Req) requests.get(0);
        assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
        assertEquals("好游戏", req.message.title);
        assertEquals("thumb", new String(req.message.thumbData));
        assertEquals("/i.png", server.takeRequest().getPath());

        WXEntryActivity entry = start(WXEntryActivity.class, intentOf(WXEntryActivity.class));
        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        resp.errCode = 0;
        entry.onResp(resp);
        idle();
        assertEquals("javascript: if(clientSuccessInfo!=undefined) clientSuccessInfo('sendAppMessage');", web.getLastLoadedUrl());
        assertTrue(entry.isFinishing());
    }

    @Test
    public void qqShareReportsSuccessToThePage() {
        startGame();
        WeixinInterface weixin = bridge("weixinBridge");
        weixin.setShareWxAppMsgJsons("{\"title\":\"好游戏\",\"imgUrl\":\"http://x/i.png\"}");
        game.sendBroadcast(new Intent("hlmy.share.panel.toQQFriend"));
        idle();
        assertEquals("javascript: if(clientSuccessInfo!=undefined) clientSuccessInfo('shareqq');", web.getLastLoadedUrl());
        game.sendBroadcast(new Intent("hlmy.share.panel.toQQZone"));
        idle();
        assertEquals("javascript: if(clientSuccessInfo!=undefined) clientSuccessInfo('shareqzone');", web.getLastLoadedUrl());
    }

    @Test
    public void desktopShortcutCarriesTheJumpJsonThatStartsTheGame() throws Exception {
        startGame();
        SystemInterface system = bridge("android_tw_system");
        system.setSendToDesktopJsons("{\"gameName\":\"疯狂动物雨\",\"imgUrl\":\"http://x/i.png\",\"gameUrl\":\"" + GAME_URL + "\"}");
        panelBridge().addShortcut();
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return broadcasts("com.android.launcher.action.INSTALL_SHORTCUT").size() == 1;
            }
        });
        assertEquals(1, broadcasts("com.android.launcher.action.UNINSTALL_SHORTCUT").size());
        assertEquals("疯狂动物雨", broadcasts("com.android.launcher.action.UNINSTALL_SHORTCUT").get(0)
                .getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        Intent install = broadcasts("com.android.launcher.action.INSTALL_SHORTCUT").get(0);
        assertEquals("疯狂动物雨", install.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        Intent icon = install.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);

        Intent main = shadowOf(start(SplashActivity.class, icon)).getNextStartedActivity();
        Intent started = shadowOf(start(MainActivity.class, main)).getNextStartedActivity();
        assertEquals(GameFullPageActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(GAME_URL, started.getStringExtra("url"));

        system.setSendToDesktopJsons("{\"gameName\":\"疯狂动物雨\",\"imgUrl\":\"\",\"gameUrl\":\"" + GAME_URL + "\"}");
        panelBridge().addShortcut();
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return broadcasts("com.android.launcher.action.INSTALL_SHORTCUT").size() == 2;
            }
        });
        Intent blank = broadcasts("com.android.launcher.action.INSTALL_SHORTCUT").get(1);
        String json = ((Intent) blank.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT)).getStringExtra(SplashActivity.URL_JUMP);
        assertTrue(json, json.contains("\"url\":\"" + GAME_URL + "\"") && json.contains("\"tp\":\"fs\""));
    }

    @Test
    public void wechatPayReportsItsResultToThePayingPage() throws Exception {
        List<BaseReq> requests = recordWxRequests();
        startGame();
        PayInterface pay = bridge("android_tw_pay");
        pay.wxPay("{\"appid\":\"wx1\",\"partnerid\":\"p1\",\"prepayid\":\"pp1\",\"package\":\"Sign=WXPay\","
                + "\"noncestr\":\"n1\",\"timestamp\":\"1700000000\",\"sign\":\"s1\"}");
        PayReq req = (PayReq) requests.get(0);
        assertEquals("pp1", req.prepayId);
        assertEquals("Sign=WXPay", req.packageValue);
        assertEquals(game.getPayData(), StorageManager.getSharedPreferences().getString("payTimeMillis", null));

        String[] results = {"PAY_RESULT_SUCCESS", "PAY_RESULT_CANCEL"};
        int[] codes = {0, -2};
        for (int i = 0; i < codes.length; i++) {
            payResult(codes[i]);
            assertEquals("javascript: if(clientPayResult!=undefined) clientPayResult({payResult:\"" + results[i] + "\" });",
                    web.getLastLoadedUrl());
        }
        int sent = broadcasts("weixin.pay.info").size();
        payResult(-1);
        assertEquals("系统异常,支付失败!", ShadowToast.getTextOfLatestToast());
        assertEquals(sent, broadcasts("weixin.pay.info").size());
    }

    private void payResult(int errCode) {
        WXPayEntryActivity entry = start(WXPayEntryActivity.class, intentOf(WXPayEntryActivity.class));
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        entry.onResp(resp);
        idle();
        assertTrue(entry.isFinishing());
    }

    @Test
    public void galleryOpensTheAlbumOnTheTappedImage() {
        startGame();
        GalleryInterface gallery = bridge("android_tw_imagelistner");
        gallery.openImage("[\"http://x/1.png\",\"http://x/2.png\"]", 1);
        Intent album = shadowOf(game).getNextStartedActivity();
        assertEquals(AlbumActivity.class.getName(), album.getComponent().getClassName());
        assertEquals("http://x/2.png", album.getStringArrayListExtra("extra_image").get(album.getIntExtra("extra_index", 0)));
        assertNotNull(start(AlbumActivity.class, album));
    }
}
