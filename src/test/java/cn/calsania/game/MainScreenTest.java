/*
 * Drives the main tabbed screen under Robolectric and checks what the user sees and what the
 * screen does. Each test launches it through startMain, which stores the activity in the main
 * field that the tabs, fragment and loadedUrl helpers read, so those helpers work only after
 * startMain. The tests cover tab icons and colours, the URL each tab's page loads, the badge text,
 * opening settings, the two-step back exit, and how sign-in broadcasts with different codes reload
 * the pages and change the badge number.
 */
package cn.calsania.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.calsania.common.fragment.TabConfig;
import cn.calsania.common.model.result.ConfigResult.TabBarItemStruct;
import cn.calsania.common.util.BadgeUtil;
import cn.calsania.game.activity.MainActivity;
import cn.calsania.game.activity.SettingsActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.function.ThrowingRunnable;
import org.robolectric.shadows.ShadowToast;

public class MainScreenTest extends AppTestCase {

    /**
     * Maps tab index 0 to 3 to the container id of that tab's fragment; fragment(tab) indexes this
     * array, so any tab above 3 throws.
     */
    private static final int[] TAB_FRAGMENTS = {R.id.tab0_fragment, R.id.tab1_fragment, R.id.tab2_fragment, R.id.tab3_fragment};

    private MainActivity main;

    private MainActivity startMain() {
        main = start(MainActivity.class, intentOf(MainActivity.class));
        return main;
    }

    /**
     * The tab layout's first child holds one view per tab, in tab order; its second child is the
     * badge text view read further down.
     */
    private ViewGroup tabs() {
        return (ViewGroup) ((ViewGroup) main.findViewById(R.id.tabLayout)).getChildAt(0);
    }

    private Fragment fragment(int tab) {
        return main.getSupportFragmentManager().findFragmentById(TAB_FRAGMENTS[tab]);
    }

    /**
     * Expects the fragment's root view to be the WebView itself, or the cast fails; the URL comes
     * from the WebView shadow's record of its last load.
     */
    private String loadedUrl(int tab) {
        return shadowOf((WebView) fragment(tab).getView()).getLastLoadedUrl();
    }

    @Test
    public void tabsShowTheirOwnPagesBadgeAndSettings() {
        // Copies the default tab list and replaces tab 3 with its own URL and its normal and
        // selected colours, so the test can check them on screen.
        List<TabBarItemStruct> items = new ArrayList<>(TabConfig.TAB_ITEM_LIST_DEFAULT);
        items.set(3, new TabBarItemStruct(3, "我的", "http://w.game-portal.example/play/mine", "#112233", "#445566",
                null, null, R.drawable.tab3_normal, R.drawable.tab3_active));
        // Assigned before startMain because the screen builds its tabs from this static list when
        // it starts.
        TabConfig.TAB_ITEM_LIST_DEFAULT = items;
        // A count of 120 is set so the badge later shows the capped text 99+.
        BadgeUtil.setBadgeNumber(120);
        startMain();

        assertEquals(4, tabs().getChildCount());
        ImageView icon0 = tabs().getChildAt(0).findViewById(R.id.iv_tab_icon);
        ImageView icon1 = tabs().getChildAt(1).findViewById(R.id.iv_tab_icon);
        // Tab 0 is selected on start, so it shows its active icon while tab 1 shows its normal
        // one.
        assertEquals(R.drawable.tab0_active, shadowOf(icon0.getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.tab1_normal, shadowOf(icon1.getDrawable()).getCreatedFromResId());
        // 0xFF112233 is the normal colour #112233 given to tab 3, with a full alpha byte in front;
        // after tab 3 is selected it becomes 0xFF445566.
        assertEquals(0xFF112233, ((ColorDrawable) tabs().getChildAt(3).findViewById(R.id.iv_tab_item_container)
                .getBackground()).getColor());
        // At start only tab 0's page is checked; its configured URL gets the chn query parameter
        // appended.
        assertEquals("http://w.game-portal.example/play/index?chn=third1758_taptap", loadedUrl(0));

        // After each click the main looper is idled so the fragment switch and page load have run
        // before the asserts; tab 0 must stay hidden while tabs 1 to 3 are shown in turn.
        for (int tab = 1; tab < 4; tab++) {
            tabs().getChildAt(tab).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(TabConfig.TAB_ITEM_LIST_DEFAULT.get(tab).getUrl() + "?chn=third1758_taptap", loadedUrl(tab));
            assertFalse(fragment(tab).isHidden());
            assertTrue(fragment(0).isHidden());
        }
        assertEquals(R.drawable.tab3_active, shadowOf(((ImageView) tabs().getChildAt(3)
                .findViewById(R.id.iv_tab_icon)).getDrawable()).getCreatedFromResId());
        assertEquals(0xFF445566, ((ColorDrawable) tabs().getChildAt(3).findViewById(R.id.iv_tab_item_container)
                .getBackground()).getColor());

        // The badge sits beside the tab strip as the tab layout's second child.
        TextView badge = (TextView) ((ViewGroup) main.findViewById(R.id.tabLayout)).getChildAt(1);
        assertEquals("99+", badge.getText().toString());
        assertEquals(View.VISIBLE, badge.getVisibility());

        // The settings view in the header starts SettingsActivity, which is read from the shadow's
        // next started intent.
        main.findViewById(R.id.tab_header_setting).performClick();
        assertEquals(SettingsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void backTwiceWithinTwoSecondsExits() {
        // The first back press only shows the toast and keeps the activity; a second press within
        // two seconds leaves the app, which the test sees as ExitException.
        startMain();
        main.onBackPressed();
        assertEquals("再按一次返回键退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        assertThrows(ExitException.class, new ThrowingRunnable() {
            @Override
            public void run() {
                main.onBackPressed();
            }
        });
    }

    @Test
    public void signInBroadcastsReloadEveryTabAndSetTheBadge() {
        BadgeUtil.setBadgeNumber(7);
        startMain();
        TextView badge = (TextView) ((ViewGroup) main.findViewById(R.id.tabLayout)).getChildAt(1);
        assertEquals("7", badge.getText().toString());

        // Takes a page-load baseline so only the increase is compared; code 103 reloads all four
        // tabs (loads + 4) but leaves the badge at 7.
        int loads = pageLoads();
        sendSignInBroadcast(103);
        assertEquals(loads + 4, pageLoads());
        assertEquals(7, BadgeUtil.getBadgeNumber());

        // Code 100 also reloads every tab with its configured URL and clears the badge number to
        // 0, which hides the badge.
        sendSignInBroadcast(100);
        assertEquals(loads + 8, pageLoads());
        for (int tab = 0; tab < 4; tab++) {
            assertEquals(TabConfig.TAB_ITEM_LIST_DEFAULT.get(tab).getUrl() + "?chn=third1758_taptap", loadedUrl(tab));
        }
        assertEquals(0, BadgeUtil.getBadgeNumber());
        assertEquals(View.GONE, badge.getVisibility());

        // Code 110 shows the stored badge number 3; after codes 110, 101 and 102 the total reaches
        // loads + 16, eight more than after code 100.
        BadgeUtil.setBadgeNumber(3);
        sendSignInBroadcast(110);
        assertEquals("3", badge.getText().toString());
        sendSignInBroadcast(101);
        sendSignInBroadcast(102);
        assertEquals(loads + 16, pageLoads());
    }

    /**
     * Sends the broadcast action with the code in the broadcast extra, then idles the main looper
     * so the receiver has run before this returns.
     */
    private void sendSignInBroadcast(int code) {
        main.sendBroadcast(new Intent("cn.calsania.vgame.broadcast").putExtra("broadcast", code));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
