/*
 * Builds a WeChat PayReq from the page's order JSON, records a timestamp for this request on the
 * activity and in preferences, then sends the request through the app-wide WeChat API object.
 */
package cn.calsania.common.jsbridge;

import android.app.Activity;
import android.webkit.JavascriptInterface;

import cn.calsania.common.manager.StorageManager;
import cn.calsania.game.activity.AbstractHlmyBaseActivity;
import cn.calsania.game.application.HlmyApplication;

import com.tencent.mm.opensdk.modelpay.PayReq;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * android_tw_pay: pays the page's order with WeChat. The time of the request marks the paying
 * page, so that only it hears the result.
 */
public class PayInterface {

    private final Activity activity;

    public PayInterface(Activity activity) {
        this.activity = activity;
    }

    @JavascriptInterface
    public void wxPay(String orderJson) throws JSONException {
        // Invalid JSON throws JSONException to the caller. Missing fields do not fail; optString
        // turns them into empty strings.
        JSONObject order = new JSONObject(orderJson);
        PayReq req = new PayReq();
        req.appId = order.optString("appid");
        req.partnerId = order.optString("partnerid");
        req.prepayId = order.optString("prepayid");
        req.packageValue = order.optString("package");
        req.nonceStr = order.optString("noncestr");
        req.timeStamp = order.optString("timestamp");
        req.sign = order.optString("sign");

        // Both copies of the marker are written before sendReq, so they are in place before any
        // result can come back. The activity must be an AbstractHlmyBaseActivity, or the cast
        // throws ClassCastException.
        String payTimeMillis = String.valueOf(System.currentTimeMillis());
        ((AbstractHlmyBaseActivity) activity).setPayData(payTimeMillis);
        // commit writes synchronously, so the stored value is on disk before the request is sent.
        StorageManager.getEditor().putString("payTimeMillis", payTimeMillis).commit();
        HlmyApplication.getWxApi().sendReq(req);
    }
}
