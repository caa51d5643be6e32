/*
 * Wraps the QQ API held by the application. Each share call packs the entity's four fields into a
 * Bundle and passes a listener bound to the target name. Only a completed share reaches the page,
 * as a broadcast limited to this app's package. An error shows a toast, and a cancel does nothing.
 */
package cn.calsania.common.util;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import cn.calsania.game.application.HlmyApplication;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

/**
 * Shares a page to QQ or Qzone; a share that QQ reports done is announced to the game page as
 * weixin.share.success with send_type qq or qzone.
 */
public class QQShareUtil {

    private final Activity activity;

    public QQShareUtil(Activity activity) {
        this.activity = activity;
    }

    public void shareToQq(Share2QQEntity entity) {
        // The same activity is the launch context for QQ and the sender of the listener's
        // broadcast.
        HlmyApplication.getQQApi().shareToQQ(activity, entity.toBundle(), new ShareListener("qq"));
    }

    public void shareToQzone(Share2QQEntity entity) {
        HlmyApplication.getQQApi().shareToQzone(activity, entity.toBundle(), new ShareListener("qzone"));
    }

    /**
     * This is an inner, non-static class so it can reach the activity when sending the broadcast.
     */
    private class ShareListener implements IUiListener {

        private final String sendType;

        ShareListener(String sendType) {
            this.sendType = sendType;
        }

        @Override
        public void onComplete(Object response) {
            // The action has weixin in its name even for QQ targets; send_type tells receivers qq
            // from qzone.
            Intent intent = new Intent("weixin.share.success");
            intent.putExtra("send_type", sendType);
            // Limiting the broadcast to this package keeps it from being delivered to other apps.
            intent.setPackage(activity.getPackageName());
            activity.sendBroadcast(intent);
        }

        @Override
        public void onError(UiError uiError) {
            // The toast says the share failed; nothing from the UiError is shown.
            UiUtil.toast("分享失败", Toast.LENGTH_SHORT);
        }

        /**
         * A cancel by the user gives neither a broadcast nor a toast.
         */
        @Override
        public void onCancel() {
        }
    }

    public static class Share2QQEntity {

        private String title;
        private String summary;
        private String imageUrl;
        private String targetUrl;

        public void setTitle(String title) {
            this.title = title;
        }

        public void setSummary(String summary) {
            this.summary = summary;
        }

        public void setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
        }

        public void setTargetUrl(String targetUrl) {
            this.targetUrl = targetUrl;
        }

        /**
         * These keys go to shareToQQ and shareToQzone as they are; unset fields are put in as
         * null.
         */
        Bundle toBundle() {
            Bundle params = new Bundle();
            params.putString("title", title);
            params.putString("summary", summary);
            params.putString("imageUrl", imageUrl);
            params.putString("targetUrl", targetUrl);
            return params;
        }
    }
}
