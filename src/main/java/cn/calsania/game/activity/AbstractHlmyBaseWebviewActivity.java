/*
 * Base for screens that host an HlmyWebView. Besides the parent's setup, it listens for payment
 * result broadcasts, hands them to the page's clientPayResult JavaScript function, and tears the
 * webview down on destroy. Subclasses assign webview, and reloadWebview is what the parent's
 * broadcast handler calls.
 */
package cn.calsania.game.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.ViewGroup;

import cn.calsania.common.manager.StorageManager;
import cn.calsania.common.view.HlmyWebView;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * 基础APP页面Activity
 *
 */
public abstract class AbstractHlmyBaseWebviewActivity extends AbstractHlmyBaseActivity {

    protected HlmyWebView webview;

    private BroadcastReceiver hlmyPayReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // compare the old pay info
            SharedPreferences pref = StorageManager.getSharedPreferences();
            String oldTimeMillis = pref.getString("payTimeMillis", null);

            // The result is used only when payData equals the stored payTimeMillis ignoring case,
            // which ties the broadcast to this screen's pending payment. Both being null also
            // counts as equal.
            if (StringUtils.equalsIgnoreCase(payData, oldTimeMillis) && null != webview) {
                String action = intent.getAction();
                if ("weixin.pay.info".equals(action)) {
                    // 通知网页处理支付结果
                    String payResult = intent.getStringExtra("payResult");
                    if (StringUtils.isBlank(payResult)) {
                        payResult = "PAY_RESULT_FAILED";
                    }

                    // 转义后放入JS字符串
                    String callbackJson = "{payResult:\"" + StringEscapeUtils.escapeEcmaScript(payResult) + "\" }";
                    // The result is escaped so quotes or backslashes cannot end the JS string
                    // early, e.g. a"b becomes a\"b, and the page function is called only if it is
                    // defined.
                    webview.loadUrl("javascript: if(clientPayResult!=undefined) clientPayResult(" + callbackJson + ");");
                }
            }
        }
    };

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        IntentFilter filter = new IntentFilter();
        filter.addAction("weixin.pay.info");
        registerReceiver(hlmyPayReceiver, filter);
    }

    /**
     * 重新加载界面
     */
    protected void reloadWebview() {
        if (webview != null) {
            webview.reload();
        }
    }

    @Override
    protected void onDestroy() {
        if (webview != null) {
            // The view is cleared, detached from its parent and destroyed, then nulled so
            // reloadWebview and the pay receiver skip it afterward.
            webview.clearHistory();
            ((ViewGroup) webview.getParent()).removeView(webview);
            webview.destroy();
            webview = null;
        }
        unregisterReceiver(hlmyPayReceiver);
        super.onDestroy();
    }
}
