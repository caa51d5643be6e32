/*
 * Stores two JSON strings set by page JavaScript, one for timeline shares and one for app-message
 * shares, for native code to read later through the getters.
 */
package cn.calsania.common.jsbridge;

import android.app.Activity;
import android.webkit.JavascriptInterface;

/**
 * weixinBridge: the page hands over what a WeChat share of it should carry.
 */
public class WeixinInterface {

    /**
     * Volatile because the setters run on the bridge thread while the getters may be called on
     * another thread. Each getter returns null until the page has set its value.
     */
    private volatile String shareWxTimelineJsons;
    private volatile String shareWxAppMsgJsons;

    public WeixinInterface(Activity activity) {
    }

    @JavascriptInterface
    public void setShareWxTimelineJsons(String jsons) {
        shareWxTimelineJsons = jsons;
    }

    @JavascriptInterface
    public void setShareWxAppMsgJsons(String jsons) {
        shareWxAppMsgJsons = jsons;
    }

    public String getShareWxTimelineJsons() {
        return shareWxTimelineJsons;
    }

    public String getShareWxAppMsgJsons() {
        return shareWxAppMsgJsons;
    }
}
