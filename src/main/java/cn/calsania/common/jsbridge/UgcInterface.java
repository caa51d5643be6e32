/*
 * Forwards a page's publish call, with every argument unchanged, to PublisherActivity.show along
 * with a fixed request code.
 */
package cn.calsania.common.jsbridge;

import android.app.Activity;
import android.webkit.JavascriptInterface;

import cn.calsania.game.activity.PublisherActivity;

/**
 * android_tw_ugc: opens the post editor with the page's arguments.
 */
public class UgcInterface {

    /**
     * Request code handed to PublisherActivity.show. Any code that picks out the editor's result
     * must match on this same value.
     */
    public static final int UGC_PUBLISH_REQUEST = 300;

    private final Activity activity;

    public UgcInterface(Activity activity) {
        this.activity = activity;
    }

    @JavascriptInterface
    public void publish(String info, int rule, String ugcTypes, String callback, String state) {
        PublisherActivity.show(activity, info, rule, ugcTypes, callback, state, UGC_PUBLISH_REQUEST);
    }
}
