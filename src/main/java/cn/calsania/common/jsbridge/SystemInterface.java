package cn.calsania.common.jsbridge;

import android.app.Activity;
import android.webkit.JavascriptInterface;

/**
 * android_tw_system: the page hands over the desktop shortcut of its game.
 */
public class SystemInterface {

    private volatile String sendToDesktopJsons;

    public SystemInterface(Activity activity) {
    }

    @JavascriptInterface
    public void setSendToDesktopJsons(String jsons) {
        sendToDesktopJsons = jsons;
    }

    public String getSendToDesktopJsons() {
        return sendToDesktopJsons;
    }
}
