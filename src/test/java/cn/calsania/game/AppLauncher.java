/*
 * Robolectric test that starts the app from its launcher intent and follows the activities it
 * starts. It builds NativeActivity, then repeatedly idles the main looper and polls for the next
 * started activity. Each activity found is built in turn and printed with the visible texts of its
 * window, any showing dialog, and the URL last loaded in each web view. The run stops when no
 * activity follows within 15 seconds, or after eight further screens.
 */
package cn.calsania.game;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import cn.calsania.game.activity.NativeActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the app as a phone's launcher would, on Robolectric as the host, against the backend at
 * -Dhlmy.api.url, and prints each screen it reaches with the texts it shows (see README).
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @Test
    public void launch() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NativeActivity.class)
                .setAction(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // setup takes the activity through create, start, resume and visible, as a real launch
        // would.
        Activity activity = Robolectric.buildActivity(NativeActivity.class, intent).setup().get();
        print(activity);
        for (int screens = 0; screens < 8; screens++) {
            Intent next = null;
            // Polls every 50 ms for up to 15 s of wall-clock time. Background work such as network
            // calls can finish meanwhile, and the main-thread tasks it posts run on each idle.
            for (long end = System.currentTimeMillis() + 15000; next == null && System.currentTimeMillis() < end; ) {
                shadowOf(Looper.getMainLooper()).idle();
                // Only the current activity is asked. Reading the intent consumes it, so each
                // started activity is seen once.
                next = shadowOf(activity).getNextStartedActivity();
                Thread.sleep(50);
            }
            // A started intent with no component, such as an implicit one, also ends the run.
            if (next == null || next.getComponent() == null) {
                System.out.println("== stays on " + activity.getClass().getSimpleName());
                return;
            }
            // The class comes from the intent's component, and the intent is passed on as the new
            // activity's own.
            Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            activity = Robolectric.buildActivity(cls, next).setup().get();
            // Idling once more lets work posted during setup show up in the print.
            shadowOf(Looper.getMainLooper()).idle();
            print(activity);
        }
    }

    private static void print(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        // Only the most recent dialog overall is checked, and only while it is still showing.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            collect(dialog.getWindow().getDecorView(), texts);
        }
        System.out.println("== " + activity.getClass().getSimpleName() + ": " + texts);
    }

    private static void collect(View view, List<String> texts) {
        // A view that is not visible drops its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are skipped; buttons and edit fields count as well, since both are
        // TextViews.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        // Robolectric does not render web content, so the URL a web view last loaded is recorded
        // instead, prefixed with page.
        if (view instanceof WebView && shadowOf((WebView) view).getLastLoadedUrl() != null) {
            texts.add("page " + shadowOf((WebView) view).getLastLoadedUrl());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
