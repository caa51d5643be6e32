/*
 * Stand-in for the QQ open SDK's entry point (sign-in and share), which no registry serves.
 * With no QQ app on this host, a sign-in completes at once with an access token made up here,
 * and a share completes at once.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {

    /**
     * Extra of a sign-in result that holds the response JSON.
     */
    public static final String EXTRA_RESPONSE = "response";

    private final String appId;

    private Tencent(String appId) {
        this.appId = appId;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    public int login(Activity activity, String scope, IUiListener listener) {
        try {
            JSONObject response = new JSONObject();
            response.put("ret", 0);
            response.put("appid", appId);
            response.put("scope", scope);
            response.put("access_token", UUID.randomUUID().toString().replace("-", ""));
            listener.onComplete(response);
        } catch (JSONException e) {
            listener.onError(new UiError(-1, e.getMessage(), null));
        }
        return 0;
    }

    /**
     * Hands a sign-in activity result to the listener: cancelled, completed with the response
     * JSON, or failed.
     */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        if (listener == null) {
            return false;
        }
        if (resultCode == Activity.RESULT_CANCELED) {
            listener.onCancel();
            return true;
        }
        String response = data == null ? null : data.getStringExtra(EXTRA_RESPONSE);
        try {
            if (resultCode == Activity.RESULT_OK && response != null) {
                listener.onComplete(new JSONObject(response));
                return true;
            }
        } catch (JSONException e) {
            listener.onError(new UiError(resultCode, "bad response", e.getMessage()));
            return true;
        }
        listener.onError(new UiError(resultCode, "no response", null));
        return true;
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        listener.onComplete(new JSONObject());
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        listener.onComplete(new JSONObject());
    }
}
