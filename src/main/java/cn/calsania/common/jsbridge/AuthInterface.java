/*
 * Exposes four page-callable methods that start WeChat or QQ sign-in through SdkUtil on the
 * hosting activity; the two bind variants pass MODE_BIND_USER as an extra argument.
 */
package cn.calsania.common.jsbridge;

import android.app.Activity;
import android.webkit.JavascriptInterface;

import cn.calsania.common.util.SdkUtil;

/**
 * android_wxgame_auth: WeChat and QQ sign-in, and binding either to the signed-in account.
 */
public class AuthInterface {

    /**
     * Passed by the two bind methods as the second argument to SdkUtil.
     */
    public static final String MODE_BIND_USER = "bindUser";

    private final Activity activity;

    public AuthInterface(Activity activity) {
        this.activity = activity;
    }

    @JavascriptInterface
    public void wxLogin() {
        SdkUtil.wxLogin(activity);
    }

    @JavascriptInterface
    public void qqLogin() {
        SdkUtil.qqLogin(activity);
    }

    @JavascriptInterface
    public void wxBindUser() {
        SdkUtil.wxLogin(activity, MODE_BIND_USER);
    }

    @JavascriptInterface
    public void qqBindUser() {
        SdkUtil.qqLogin(activity, MODE_BIND_USER);
    }
}
