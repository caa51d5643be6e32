/*
 * Drives the settings screen under Robolectric and checks each control by its visible effect. The
 * security switch stores the HTTPS flag and also changes the first byte the API client writes to a
 * local socket. The cache item deletes a WebView database after confirmation and sends a
 * broadcast. The upgrade item turns offline, strategy and failure answers into toasts or dialogs.
 * Link, about, logout and back controls start or finish activities. The helpers store each started
 * activity in the shared settings field, click and then drain the main looper, and poll for toasts
 * or new dialogs that arrive after background network work.
 */
package cn.calsania.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.webkit.CookieManager;
import android.widget.TextView;

import cn.calsania.common.manager.ConfigManager;
import cn.calsania.common.manager.TokenManager;
import cn.calsania.common.network.NetworkManager;
import cn.calsania.game.activity.AboutActivity;
import cn.calsania.game.activity.ItemPageActivity;
import cn.calsania.game.activity.SettingsActivity;

import java.util.List;
import java.util.concurrent.Callable;

import io.reactivex.internal.functions.Functions;
import io.reactivex.schedulers.Schedulers;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class SettingsTest extends AppTestCase {

    /**
     * The activity under test; startSettings and the lifecycle case reassign it, and click acts on
     * whichever instance was stored last.
     */
    private SettingsActivity settings;

    private SettingsActivity startSettings() {
        settings = start(SettingsActivity.class, intentOf(SettingsActivity.class));
        return settings;
    }

    /**
     * Idling the main looper after the click runs posted work such as dialogs and toasts before
     * the caller asserts; without it those effects would still be queued.
     */
    private void click(int id) {
        settings.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Toasts that follow a background request appear later, so this polls until the latest toast
     * matches; reading right after the click could return an earlier toast.
     */
    private String waitForToast(final String text) throws Exception {
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void securitySwitchIsStoredAndTurnsApiCallsToHttps() throws Exception {
        startSettings();
        // The version label is checked first, so the screen is known to be bound before the switch
        // is toggled.
        assertEquals("当前版本V4.0.7", ((TextView) settings.findViewById(R.id.setting_version_name)).getText().toString());
        // The first toggle from the default turns HTTPS on, and the probe then reads a TLS record
        // byte even though the configured URL below starts with http.
        click(R.id.settings_security_slider);
        assertTrue(ConfigManager.getInstance().isHttpsEnable());
        assertEquals(0x16, firstByteOfNextApiCall());
        // A fresh activity shows the stored state, and clicking it again turns HTTPS off; no
        // looper idle follows, so the flag must change within performClick itself.
        startSettings().findViewById(R.id.settings_security_slider).performClick();
        assertFalse(ConfigManager.getInstance().isHttpsEnable());
        assertEquals('P', firstByteOfNextApiCall());
    }

    /** 0x16 opens a TLS handshake, 'P' a plain POST. */
    private int firstByteOfNextApiCall() throws Exception {
        // Port 0 lets the system pick a free port, and binding to loopback with a backlog of 1
        // keeps the probe local; try-with-resources closes it even if accept throws.
        try (ServerSocket probe = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            // The API base URL property is set to the probe's port before getApiRequest builds the
            // call, so the next request is expected to connect here.
            System.setProperty(NetworkManager.API_URL_PROPERTY, "http://127.0.0.1:" + probe.getLocalPort() + "/");
            // subscribeOn(io) sends the request off the test thread, so accept below can receive
            // it; the empty consumers drop both result and error, because the probe never replies.
            NetworkManager.getApiRequest().systemConfig("system.config").subscribeOn(Schedulers.io()).subscribe(
                    Functions.emptyConsumer(), Functions.emptyConsumer());
            try (Socket socket = probe.accept()) {
                // accept blocks until the client connects, and one byte is enough to tell the two
                // protocols apart.
                return socket.getInputStream().read();
            }
        }
    }

    @Test
    public void clearCacheAsksThenClearsTheWebViewDatabases() {
        // Creating and closing an empty webview.db gives the clear action a file to delete.
        app.openOrCreateDatabase("webview.db", Context.MODE_PRIVATE, null).close();
        startSettings();
        click(R.id.settings_item_cache);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The file still exists while the confirmation dialog is open, which shows the click only
        // asks.
        assertTrue(app.getDatabasePath("webview.db").exists());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(app.getDatabasePath("webview.db").exists());
        assertEquals("清除缓存成功", ShadowToast.getTextOfLatestToast());
        // The broadcast sent last is the one expected to carry the clean-cache action.
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        assertEquals("wx1758.cleancache", sent.get(sent.size() - 1).getAction());
    }

    @Test
    public void checkUpgradeAnswersOfflineUpgradeLatestAndError() throws Exception {
        startSettings();
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo online = connectivity.getActiveNetworkInfo();
        // Removing the active network makes the app treat the device as offline; a request count
        // of 0 shows the check stops before any call, and the saved info is restored for the later
        // cases.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        click(R.id.settings_item_upgrade);
        assertEquals("网络无连接，请检查网络...", ShadowToast.getTextOfLatestToast());
        assertEquals(0, server.getRequestCount());
        shadowOf(connectivity).setActiveNetworkInfo(online);

        // Strategy 0 gives a suggested upgrade whose dialog has an Ignore button; the positive
        // button starts an activity whose data is the upgradeUrl.
        enqueueSuccess("{\"clientUpgradeStruct\":{\"upgradeStrategy\":0,\"upgradeUrl\":\"http://dl/a.apk\"}}");
        AlertDialog suggested = clickForDialog(R.id.settings_item_upgrade);
        assertTrue(takeRequestBody().contains("\"strategy\":1"));
        assertEquals("忽略", suggested.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        suggested.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("http://dl/a.apk", shadowOf(settings).getNextStartedActivity().getDataString());

        // Strategy 10 gives a dialog whose negative button is gone, leaving no ignore option.
        enqueueSuccess("{\"clientUpgradeStruct\":{\"upgradeStrategy\":10,\"upgradeUrl\":\"http://dl/a.apk\"}}");
        assertEquals(View.GONE, clickForDialog(R.id.settings_item_upgrade).getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());

        // Strategy -1 means nothing to install and shows the up-to-date toast; a 500 failure shows
        // the generic system error toast.
        enqueueSuccess("{\"clientUpgradeStruct\":{\"upgradeStrategy\":-1}}");
        click(R.id.settings_item_upgrade);
        waitForToast("当前已是最新版本！");

        enqueueFailure(500, "err");
        click(R.id.settings_item_upgrade);
        waitForToast("系统异常，请稍后再试!");

        // A separately built controller lets the test destroy this activity while its check is in
        // flight: the mock server holds the request until a response is queued, so the answer
        // arrives only after destroy.
        ActivityController<SettingsActivity> left = Robolectric.buildActivity(SettingsActivity.class, intentOf(SettingsActivity.class)).setup();
        settings = left.get();
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        int requests = server.getRequestCount();
        click(R.id.settings_item_upgrade);
        waitUntil(() -> server.getRequestCount() > requests);
        left.pause().stop().destroy();
        enqueueSuccess("{\"clientUpgradeStruct\":{\"upgradeStrategy\":0,\"upgradeUrl\":\"http://dl/a.apk\"}}");
        // The sleep and idle give the late answer time to arrive and any posted UI work time to
        // run; an unchanged latest dialog shows nothing was shown for the destroyed screen.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(before, ShadowAlertDialog.getLatestAlertDialog());
    }

    /**
     * Remembering the previous dialog makes the wait end only on a new dialog that is showing;
     * otherwise a dialog from an earlier case could be returned.
     */
    private AlertDialog clickForDialog(int id) throws Exception {
        final AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        click(id);
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
                return latest != null && latest != before && latest.isShowing();
            }
        });
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void linksOpenTheirPagesAndAbout() {
        startSettings();
        // The arrays are parallel: items[i] must open ItemPageActivity with a url extra equal to
        // the string resource urls[i].
        int[] items = {R.id.settings_item_terms, R.id.settings_item_privacy, R.id.settings_item_feedback};
        int[] urls = {R.string.url_terms, R.string.url_privacy, R.string.feedback_url};
        for (int i = 0; i < items.length; i++) {
            click(items[i]);
            Intent page = shadowOf(settings).getNextStartedActivity();
            assertEquals(ItemPageActivity.class.getName(), page.getComponent().getClassName());
            assertEquals(app.getString(urls[i]), page.getStringExtra("url"));
        }
        click(R.id.settings_item_about);
        assertEquals(AboutActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void logoutShowsOnlyWhenSignedInAndSignsOut() {
        // With no token the logout item is hidden.
        assertEquals(View.GONE, startSettings().findViewById(R.id.settings_item_logout).getVisibility());
        // setToken also writes a token cookie for the web host, which is checked before the screen
        // restarts with the item visible.
        TokenManager.setToken("t1");
        assertTrue(CookieManager.getInstance().getCookie(app.getString(R.string.web_host)).contains("token=t1"));
        startSettings();
        assertEquals(View.VISIBLE, settings.findViewById(R.id.settings_item_logout).getVisibility());
        // Logout clears both token and cookie, sends a broadcast whose broadcast extra is 101,
        // shows a toast and finishes the screen.
        click(R.id.settings_item_logout);
        assertNull(TokenManager.getToken());
        assertNull(CookieManager.getInstance().getCookie(app.getString(R.string.web_host)));
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        assertEquals(101, sent.get(sent.size() - 1).getIntExtra("broadcast", 0));
        assertEquals("注销成功", ShadowToast.getTextOfLatestToast());
        assertTrue(settings.isFinishing());

        // Each header control is clicked on a fresh activity, because the previous one is already
        // finishing.
        for (int id : new int[]{R.id.setting_header_back, R.id.setting_header_backbutton, R.id.settings_header_logo}) {
            startSettings();
            click(id);
            assertTrue(settings.isFinishing());
        }
    }
}
