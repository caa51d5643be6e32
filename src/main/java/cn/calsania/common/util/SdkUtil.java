/*
 * Starts WeChat and QQ logins and shares web pages to WeChat. Every WeChat request is built here
 * and sent through the shared IWXAPI that HlmyApplication returns, so any answer arrives later
 * through the WeChat SDK's callbacks rather than as a return value. QQ login instead opens
 * QQLoginActivity, which receives an optional extra.
 */
package cn.calsania.common.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import cn.calsania.game.application.HlmyApplication;
import cn.calsania.game.qqapi.QQLoginActivity;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import org.apache.commons.lang3.StringUtils;

public class SdkUtil {

	/**
	 * 微信登录.
	 *
	 * @param ctx
	 */
	public static void wxLogin(Context ctx) {
		wxLogin(ctx, null);
	}

	/**
	 * 微信登录.
	 *
	 * @param ctx
	 * @param bindPHone
	 */
	public static void wxLogin(Context ctx, String bindPHone) {
		// The scope asks WeChat for user-info authorization, and the state field carries bindPHone
		// back unchanged in the reply; the one-argument overload passes null here.
		SendAuth.Req req = new SendAuth.Req();
		req.scope = "snsapi_userinfo";
		req.state = bindPHone;
		HlmyApplication.getWxApi().sendReq(req);
	}

	/**
	 * qq登录.
	 *
	 * @param ctx
	 */
	public static void qqLogin(Context ctx) {
		SdkUtil.qqLogin(ctx, null);
	}

	/**
	 * qq登录.
	 *
	 * @param ctx
	 * @param bindPhone
	 */
	public static void qqLogin(Context ctx, String bindPhone) {
		Intent intent = new Intent(ctx, QQLoginActivity.class);
		// Only a non-blank phone is put in as the "account_mode" extra, so null, "" or "  " launch
		// the activity with no extra at all.
		if (StringUtils.isNotBlank(bindPhone)) {
			intent.putExtra("account_mode", bindPhone);
		}
		ctx.startActivity(intent);
	}

	/**
	 * 转发到微信.
	 *
	 * @param activity
	 * @param title    标题
	 * @param desc     描述
	 * @param thumb    缩略图
	 * @param linkUrl  跳转链接
	 * @param type     1 好友
	 *                 其他 朋友圈
	 */
	public static void shareToWx(Activity activity, String title, String desc, byte[] thumb, String linkUrl, int type) {
		WXWebpageObject webPage = new WXWebpageObject();
		webPage.webpageUrl = linkUrl;
		WXMediaMessage msg = new WXMediaMessage(webPage);
		msg.title = title;
		msg.description = desc;
		msg.thumbData = thumb;
		final IWXAPI api = HlmyApplication.getWxApi();

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("webpage");
		req.message = msg;
		// Only type 1 goes to a chat session (a friend); 0 and every other value go to the
		// timeline.
		req.scene = type == 1 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;

		api.sendReq(req);
	}

	private static String buildTransaction(final String type) {
		// The tag is followed by the current milliseconds, giving "webpage" plus a number, and a
		// null type gives the number alone; the result marks the request so its response can be
		// matched to it.
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}

}
