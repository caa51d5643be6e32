/*
 * Follows the launch path from the launcher activity through SplashActivity to MainActivity. The
 * mock server answers the upgrade check first and the configuration call second, so the order in
 * which responses are queued matters. Cases cover the stored splash image's time window, upgrade
 * dialogs by strategy, failure toasts after which back exits, the terms gate for one channel,
 * device-id sign-in for the app_game product, routing by jump JSON and the connectivity receiver.
 * Robolectric shadows supply the recorded activity starts, dialogs, toasts, permissions and device
 * id that each case asserts on.
 */
package cn.calsania.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;

import cn.calsania.common.fragment.TabConfig;
import cn.calsania.common.manager.ConfigManager;
import cn.calsania.common.manager.StorageManager;
import cn.calsania.common.manager.TokenManager;
import cn.calsania.game.activity.GameFullPageActivity;
import cn.calsania.game.activity.ItemPageActivity;
import cn.calsania.game.activity.MainActivity;
import cn.calsania.game.activity.NativeActivity;
import cn.calsania.game.activity.SplashActivity;

import java.util.concurrent.Callable;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class StartFlowTest extends AppTestCase {

    /**
     * Strategy -1 lets the splash skip the upgrade dialog.
     */
    private static final String NO_UPGRADE = "{\"clientUpgradeStruct\":{\"upgradeStrategy\":-1}}";
    /**
     * Four tab URLs and one splash item whose display window is already over, so the default
     * background stays.
     */
    private static final String CONFIG = "{\"clientConfigStruct\":{\"tabbarItemList\":["
            + "{\"url\":\"http://t/0\"},{\"url\":\"http://t/1\"},{\"url\":\"http://t/2\"},{\"url\":\"http://t/3\"}],"
            + "\"splashItemList\":[{\"imgUrl\":\"http://x/s.png\",\"startTimeText\":\"2000-01-01 00:00:00\","
            + "\"endTimeText\":\"2001-01-01 00:00:00\"}]}}";

    /**
     * Strategies 0 and 10 are used below, with a fixed download URL and description.
     */
    private static String upgrade(int strategy) {
        return "{\"clientUpgradeStruct\":{\"upgradeStrategy\":" + strategy
                + ",\"upgradeUrl\":\"http://dl/app.apk\",\"upgradeDesc\":\"新版本\"}}";
    }

    private SplashActivity startSplash() {
        return start(SplashActivity.class, intentOf(SplashActivity.class));
    }

    @Test
    public void launcherOpensSplashWhichChecksUpgradeLoadsConfigAndOpensMain() throws Exception {
        NativeActivity launcher = start(NativeActivity.class, intentOf(NativeActivity.class));
        // The launcher's only checked effect is starting the splash.
        assertEquals(SplashActivity.class.getName(), waitForNextStarted(launcher).getComponent().getClassName());

        enqueueSuccess(NO_UPGRADE);
        enqueueSuccess(CONFIG);
        SplashActivity splash = startSplash();
        ImageView bg = splash.findViewById(R.id.splash_bg);
        // Before any response is handled, the background comes from the bundled splash_bg
        // resource.
        assertEquals(R.drawable.splash_bg, shadowOf(bg.getDrawable()).getCreatedFromResId());

        Intent next = waitForNextStarted(splash);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        assertTrue(takeRequestBody().contains("method=system.checkUpgrade"));
        assertTrue(takeRequestBody().contains("method=system.config"));
        assertEquals("http://t/1", TabConfig.TAB_ITEM_LIST_DEFAULT.get(1).getUrl());
        assertTrue(StorageManager.getSharedPreferences().getString("splashJsonText", "").contains("http://x/s.png"));
    }

    @Test
    public void storedSplashImageShowsOnlyWhileItsWindowHolds() throws Exception {
        // This dispatcher replaces the response queue: image paths get a body, and every other
        // call gets a result:false answer, so the start flow stops while the image loads.
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return request.getPath().endsWith(".png") ? new MockResponse().setBody("image")
                        : new MockResponse().setBody("{\"result\":false,\"errorcode\":1,\"message\":\"离线\"}");
            }
        });
        // The image URL points at the mock server so the dispatcher can serve it.
        String item = "[{\"imgUrl\":\"" + server.url("/s.png") + "\",\"startTimeText\":\"%s\",\"endTimeText\":\"%s\"}]";
        StorageManager.getEditor().putString("splashJsonText",
                String.format(item, "2000-01-01 00:00:00", "2001-01-01 00:00:00")).commit();
        // With a window already over, the bundled resource remains.
        ImageView past = startSplash().findViewById(R.id.splash_bg);
        assertEquals(R.drawable.splash_bg, shadowOf(past.getDrawable()).getCreatedFromResId());

        StorageManager.getEditor().putString("splashJsonText",
                String.format(item, "2000-01-01 00:00:00", "2099-01-01 00:00:00")).commit();
        // With a window that has started and ends far ahead, the stored image is fetched and the
        // drawable no longer comes from the bundled resource.
        final ImageView current = startSplash().findViewById(R.id.splash_bg);
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return current.getDrawable() != null;
            }
        });
        assertNotEquals(R.drawable.splash_bg, shadowOf(current.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void upgradeDialogOffersDownloadAndIgnoreOrOnlyDownloadWhenForced() throws Exception {
        // Strategy 0 offers Download and Ignore, and Ignore continues to main.
        enqueueSuccess(upgrade(0));
        enqueueSuccess(CONFIG);
        SplashActivity splash = startSplash();
        AlertDialog dialog = waitForDialog();
        assertEquals("下载", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        assertEquals("忽略", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());

        // Strategy 10 hides Ignore, and Download starts an ACTION_VIEW intent on the upgradeUrl.
        enqueueSuccess(upgrade(10));
        enqueueSuccess(CONFIG);
        splash = startSplash();
        dialog = waitForDialog();
        assertEquals(View.GONE, dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent download = shadowOf(splash).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals("http://dl/app.apk", download.getDataString());
    }

    @Test
    public void failedCheckShowsTheErrorAndLetsBackExit() throws Exception {
        // The failure message becomes the toast, and a back press then ends in ExitException.
        enqueueFailure(500, "服务维护中");
        final SplashActivity splash = startSplash();
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "服务维护中".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertThrows(ExitException.class, new org.junit.function.ThrowingRunnable() {
            @Override
            public void run() {
                splash.onBackPressed();
            }
        });

        // The upgrade check passes, but the config fails with its own message, and back exits the
        // same way.
        enqueueSuccess(NO_UPGRADE);
        enqueueFailure(500, "配置出错");
        final SplashActivity configFailed = startSplash();
        waitUntil(() -> "配置出错".equals(ShadowToast.getTextOfLatestToast()));
        assertThrows(ExitException.class, configFailed::onBackPressed);
    }

    @Test
    public void termsShowOnYingyongbaoUntilAgreedOrRefused() throws Exception {
        final SplashActivity other = startSplash();
        assertEquals(View.GONE, other.findViewById(R.id.view_terms_container).getVisibility());
        // This waits for and discards the upgrade request the splash sends at once, so later reads
        // see only newer requests.
        server.takeRequest();

        // On the yingyongbao channel the terms are shown, and disagreeing exits.
        ConfigManager.getInstance().getConfig().getAccessInfoStruct().setClientChn("yingyongbao");
        final SplashActivity refused = startSplash();
        assertEquals(View.VISIBLE, refused.findViewById(R.id.view_terms_container).getVisibility());
        assertThrows(ExitException.class, new org.junit.function.ThrowingRunnable() {
            @Override
            public void run() {
                refused.findViewById(R.id.btn_terms_disagree).performClick();
            }
        });

        // Agreeing stores app_terms, hides the terms and sends exactly one checkUpgrade, which the
        // queued failure answers; the count taken after start shows no request went out before
        // agreement.
        enqueueFailure(1, "x");
        SplashActivity agreed = startSplash();
        int requestsBefore = server.getRequestCount();
        agreed.findViewById(R.id.btn_terms_agree).performClick();
        assertTrue(StorageManager.getSharedPreferences().getBoolean("app_terms", false));
        assertEquals(View.GONE, agreed.findViewById(R.id.view_terms_container).getVisibility());
        assertTrue(takeRequestBody().contains("method=system.checkUpgrade"));
        assertEquals(requestsBefore + 1, server.getRequestCount());
    }

    @Test
    public void singleGameProductSignsInWithTheDeviceIdAndOpensTheQuickStartGame() throws Exception {
        // PRODUCT_TYPE app_game in the manifest metadata switches the splash to the single-game
        // path.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putString("PRODUCT_TYPE", "app_game");
        enqueueSuccess(upgrade(0));
        enqueueSuccess(CONFIG);
        SplashActivity splash = startSplash();
        waitForDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // After Ignore, the splash asks for READ_PHONE_STATE instead of finishing; the next
        // started activity is drained so later reads start clean.
        assertEquals(Manifest.permission.READ_PHONE_STATE,
                shadowOf(splash).getLastRequestedPermission().requestedPermissions[0]);
        assertFalse(splash.isFinishing());
        shadowOf(splash).getNextStartedActivity();

        // A denial shows the toast that the game cannot start.
        splash.onRequestPermissionsResult(1, new String[]{Manifest.permission.READ_PHONE_STATE},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("资源访问未授权，游戏无法开启", ShadowToast.getTextOfLatestToast());

        // Once granted with a device id, the third request (after upgrade and config) is
        // account.deviceIdLogin; the User-Agent carries did=860000000000001, and the token is
        // stored.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860000000000001");
        enqueueSuccess("{\"token\":\"device-token\",\"userId\":7}");
        splash.onRequestPermissionsResult(1, new String[]{Manifest.permission.READ_PHONE_STATE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        Intent main = waitForNextStarted(splash);
        server.takeRequest();
        server.takeRequest();
        okhttp3.mockwebserver.RecordedRequest login = server.takeRequest();
        assertTrue(login.getBody().readUtf8().contains("account.deviceIdLogin"));
        assertTrue(login.getHeader("User-Agent").contains("did=860000000000001"));
        assertEquals("device-token", TokenManager.getToken());

        // Main opens the quick-start game in GameFullPageActivity and finishes itself.
        MainActivity mainActivity = start(MainActivity.class, main);
        Intent game = shadowOf(mainActivity).getNextStartedActivity();
        assertEquals(GameFullPageActivity.class.getName(), game.getComponent().getClassName());
        assertTrue(game.getStringExtra("url").startsWith("http://w.game-portal.example/play/game/quickstart/"));
        assertTrue(mainActivity.isFinishing());

        // A later launch signs in again with the device id, so the third queued response replaces
        // the token.
        enqueueSuccess(NO_UPGRADE);
        enqueueSuccess(CONFIG);
        enqueueSuccess("{\"token\":\"next-token\",\"userId\":7}");
        waitForNextStarted(startSplash());
        assertEquals("next-token", TokenManager.getToken());
    }

    @Test
    public void jumpJsonOpensTheItemPageTheGameOrATab() throws Exception {
        // A full jump opens ItemPageActivity with the JSON's title and url.
        Intent full = startSplashWithJump("{\"url\":\"http://g/page\",\"tp\":\"full\",\"title\":\"活动\"}");
        assertEquals(ItemPageActivity.class.getName(), full.getComponent().getClassName());
        assertEquals("活动", full.getStringExtra("title"));
        assertEquals("http://g/page", full.getStringExtra("url"));

        // An fs jump goes to main, which opens GameFullPageActivity on the jump url.
        Intent fs = startSplashWithJump("{\"url\":\"http://g/game\",\"tp\":\"fs\",\"index\":0}");
        assertEquals(MainActivity.class.getName(), fs.getComponent().getClassName());
        Intent game = shadowOf(start(MainActivity.class, fs)).getNextStartedActivity();
        assertEquals(GameFullPageActivity.class.getName(), game.getComponent().getClassName());
        assertEquals("http://g/game", game.getStringExtra("url"));

        // A tab jump passes index 2 to main: only tab 2's fragment is shown and loaded, tab 0
        // stays hidden and unloaded, and the icons switch to active and normal.
        Intent tab = startSplashWithJump("{\"url\":\"http://g/tab\",\"tp\":\"tab\",\"index\":2}");
        assertEquals(MainActivity.class.getName(), tab.getComponent().getClassName());
        assertEquals(2, tab.getIntExtra("index", 0));
        MainActivity main = start(MainActivity.class, tab);
        assertFalse(main.getSupportFragmentManager().findFragmentById(R.id.tab2_fragment).isHidden());
        assertTrue(shadowOf((WebView) main.getSupportFragmentManager().findFragmentById(R.id.tab2_fragment).getView())
                .getLastLoadedUrl().startsWith(TabConfig.TAB_ITEM_LIST_DEFAULT.get(2).getUrl()));
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.tab0_fragment).isHidden());
        assertNull(shadowOf((WebView) main.getSupportFragmentManager().findFragmentById(R.id.tab0_fragment).getView())
                .getLastLoadedUrl());
        ViewGroup tabs = (ViewGroup) ((ViewGroup) main.findViewById(R.id.tabLayout)).getChildAt(0);
        assertEquals(R.drawable.tab2_active, shadowOf(((ImageView) tabs.getChildAt(2).findViewById(R.id.iv_tab_icon))
                .getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.tab0_normal, shadowOf(((ImageView) tabs.getChildAt(0).findViewById(R.id.iv_tab_icon))
                .getDrawable()).getCreatedFromResId());
        // No request is sent, so a jump bypasses the upgrade check and config.
        assertEquals(0, server.getRequestCount());
    }

    /**
     * The next started intent is recorded during start, so it can be read without waiting.
     */
    private Intent startSplashWithJump(String json) {
        SplashActivity splash = start(SplashActivity.class, intentOf(SplashActivity.class).putExtra(SplashActivity.URL_JUMP, json));
        return shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void networkReceiverToastsWhenTheConnectionDrops() {
        // With the default network still active, the broadcast gives no toast; after the active
        // network is removed, it gives the offline toast.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowToast.getTextOfLatestToast());

        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("网络无连接，请检查网络...", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Waits for whatever dialog was created last to be showing and returns it.
     */
    private AlertDialog waitForDialog() throws Exception {
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing();
            }
        });
        return ShadowAlertDialog.getLatestAlertDialog();
    }
}
