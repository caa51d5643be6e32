/*
 * Checks the about, item page and ad screens, each started through the start helper with an intent
 * built by intentOf. The about screen must show its version and close from any of three header
 * views. The item page must load its url extra with the chn parameter replaced, reload on the
 * refresh button and on a pull, and on back go back in the page, close, open the main screen or
 * exit, depending on its history and how it was opened. The ad screen must ignore back and count
 * down before opening the main screen, and a tap on skip opens the main screen at once with no
 * second start later.
 */
package cn.calsania.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.KeyEvent;
import android.widget.TextView;

import cn.calsania.game.activity.AboutActivity;
import cn.calsania.game.activity.AdActivity;
import cn.calsania.game.activity.ItemPageActivity;
import cn.calsania.game.activity.MainActivity;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.function.ThrowingRunnable;
import org.robolectric.shadows.ShadowWebView;

public class PagesTest extends AppTestCase {

    @Test
    public void aboutShowsTheVersionAndItsBackViewsClose() {
        // A fresh about screen is started for each id because the click finishes the previous one.
        for (int id : new int[]{R.id.about_header_back, R.id.about_header_backbutton, R.id.about_header_logo}) {
            AboutActivity about = start(AboutActivity.class, intentOf(AboutActivity.class));
            assertEquals("当前版本V4.0.7", ((TextView) about.findViewById(R.id.tv_about_version)).getText().toString());
            about.findViewById(id).performClick();
            assertTrue(about.isFinishing());
        }
    }

    private ItemPageActivity startItemPage(Intent intent) {
        // Every item page gets a url whose chn parameter is old, so the tests can see it replaced.
        return start(ItemPageActivity.class, intent.putExtra("url", "http://w.game-portal.example/play/terms?chn=old"));
    }

    @Test
    public void itemPageLoadsItsUrlAndReloadsOnRefreshAndPull() throws Exception {
        ItemPageActivity page = startItemPage(intentOf(ItemPageActivity.class));
        // The page's WebView shadow records the last loaded URL and the goBack calls that the
        // tests read.
        ShadowWebView web = shadowOf((android.webkit.WebView) page.findViewById(R.id.webview));
        String url = "http://w.game-portal.example/play/terms?chn=third1758_taptap";
        assertEquals(url, web.getLastLoadedUrl());
        // Shows how the rewrite treats a dotted value next to another parameter: chn=a.b is
        // removed, xchn=1 is kept, and the app's chn value is appended last.
        ItemPageActivity dotted = start(ItemPageActivity.class, intentOf(ItemPageActivity.class)
                .putExtra("url", "http://w.game-portal.example/play/terms?chn=a.b&xchn=1"));
        assertEquals("http://w.game-portal.example/play/terms?xchn=1&chn=third1758_taptap",
                shadowOf((android.webkit.WebView) dotted.findViewById(R.id.webview)).getLastLoadedUrl());

        final SwipeRefreshLayout swipe = page.findViewById(R.id.swipeRefreshLayout_itempage);
        // The refresh button adds exactly one load and turns the spinner on; waitUntil then polls
        // until the spinner stops on its own.
        int loads = pageLoads();
        page.findViewById(R.id.detail_header_refresh).performClick();
        assertEquals(loads + 1, pageLoads());
        assertTrue(swipe.isRefreshing());
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !swipe.isRefreshing();
            }
        });

        // A pull is simulated by turning the spinner on and calling the listener held in the
        // layout's private mListener field; that must reload the same url and clear the spinner
        // before it returns.
        swipe.setRefreshing(true);
        java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        assertEquals(loads + 2, pageLoads());
        assertEquals(url, web.getLastLoadedUrl());
        assertFalse(swipe.isRefreshing());
    }

    @Test
    public void itemPageBackGoesBackInThePageElseCloses() {
        ItemPageActivity page = startItemPage(intentOf(ItemPageActivity.class));
        ShadowWebView web = shadowOf((android.webkit.WebView) page.findViewById(R.id.webview));
        // With history, the back button calls goBack once and keeps the screen; with none, the
        // logo closes it.
        web.setCanGoBack(true);
        page.findViewById(R.id.detail_header_back).performClick();
        assertEquals(1, web.getGoBackInvocations());
        assertFalse(page.isFinishing());
        web.setCanGoBack(false);
        page.findViewById(R.id.detail_header_logo).performClick();
        assertTrue(page.isFinishing());

        // Opened with FLAG_ACTIVITY_NEW_TASK, back starts MainActivity; the start is read from the
        // application's shadow, not the activity's.
        ItemPageActivity fromOutside = startItemPage(intentOf(ItemPageActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        fromOutside.findViewById(R.id.detail_header_back).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // A page opened with isUgcPage set exits on back, which the test sees as ExitException.
        final ItemPageActivity ugc = startItemPage(intentOf(ItemPageActivity.class).putExtra("isUgcPage", true));
        assertThrows(ExitException.class, new ThrowingRunnable() {
            @Override
            public void run() {
                ugc.findViewById(R.id.detail_header_back).performClick();
            }
        });
    }

    @Test
    public void adCountsDownThenOpensMainAndTapSkips() throws Exception {
        // Tapping skip opens MainActivity at once and finishes the ad screen.
        AdActivity skipped = start(AdActivity.class, intentOf(AdActivity.class));
        skipped.findViewById(R.id.tx_ad_ignore).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(skipped).getNextStartedActivity().getComponent().getClassName());
        assertTrue(skipped.isFinishing());

        final AdActivity ad = start(AdActivity.class, intentOf(AdActivity.class));
        final TextView skip = ad.findViewById(R.id.tx_ad_ignore);
        // Back does not close the ad: onKeyDown returns false and the activity is not finishing.
        assertFalse(ad.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertFalse(ad.isFinishing());
        // The skip label counts down in real time, so the test waits for the 5-second and then the
        // 1-second text before waiting for MainActivity to start.
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "跳过(5秒)".equals(skip.getText().toString());
            }
        });
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "跳过(1秒)".equals(skip.getText().toString());
            }
        });
        assertEquals(MainActivity.class.getName(), waitForNextStarted(ad).getComponent().getClassName());
        assertTrue(ad.isFinishing());
        // The skipped screen's countdown has run out meanwhile and opens nothing more.
        Thread.sleep(1000);
        // After the pause, idling runs any main-looper work that has become due, so a null next
        // activity means the skipped screen's countdown started nothing.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(skipped).getNextStartedActivity());
    }
}
