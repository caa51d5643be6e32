/*
 * Turns the page's panel commands into broadcasts for other parts of this app. Every call goes out
 * through send, which limits the intent to the activity's own package.
 */
package cn.calsania.common.jsbridge;

import android.app.Activity;
import android.content.Intent;
import android.webkit.JavascriptInterface;

/**
 * android_panelAssistant: the page's own game panel asks the game page to act.
 */
public class PanelAssistantInterface {

    /**
     * Used both as the intent action and as the key of its boolean extra, so a receiver reads the
     * flag with the same string.
     */
    public static final String ACTION_DISPLAY = "hlmy.android.native.panelAssistant.display";

    private final Activity activity;

    public PanelAssistantInterface(Activity activity) {
        this.activity = activity;
    }

    @JavascriptInterface
    public void quit() {
        send(new Intent("hlmy.game.panelAssistant.action.quit"));
    }

    @JavascriptInterface
    public void refresh() {
        send(new Intent("hlmy.game.panelAssistant.action.refresh"));
    }

    @JavascriptInterface
    public void share() {
        send(new Intent("hlmy.game.panelAssistant.action.share"));
    }

    @JavascriptInterface
    public void addShortcut() {
        send(new Intent("hlmy.game.panelAssistant.action.addshortcut"));
    }

    /**
     * Whether the native float button is to show.
     */
    @JavascriptInterface
    public void displayNativePanel(boolean display) {
        send(new Intent(ACTION_DISPLAY).putExtra(ACTION_DISPLAY, display));
    }

    private void send(Intent intent) {
        // Setting the package limits delivery to receivers in this app, so other apps that listen
        // for the same action do not get it.
        intent.setPackage(activity.getPackageName());
        activity.sendBroadcast(intent);
    }
}
