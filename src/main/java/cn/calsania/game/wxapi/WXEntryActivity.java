/*
 * Receives callbacks from WeChat through the shared IWXAPI. handleIntent in onCreate and
 * onNewIntent dispatches to onReq and onResp. onResp handles share responses and auth responses.
 * An auth response's code is exchanged at account.weixinLogin, and then the activity either stores
 * the token and broadcasts code 100 or binds the profile's user id and broadcasts code 103. Bind
 * mode is read from the auth response's state rather than from an intent extra. Requests from
 * WeChat go to handlers with empty bodies.
 */
package cn.calsania.game.wxapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import cn.calsania.common.manager.TokenManager;
import cn.calsania.common.model.request.AccountBindRequest;
import cn.calsania.common.model.request.WeixinLoginRequest;
import cn.calsania.common.model.result.ApiResult;
import cn.calsania.common.model.result.LoginResult;
import cn.calsania.common.network.NetworkManager;
import cn.calsania.common.network.exception.CustomException;
import cn.calsania.common.network.provider.SchedulerProvider;
import cn.calsania.common.network.response.ResponseTransformer;
import cn.calsania.common.util.JsonUtil;
import cn.calsania.common.util.UiUtil;
import cn.calsania.game.R;
import cn.calsania.game.application.HlmyApplication;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import io.reactivex.functions.Consumer;

import org.apache.commons.lang3.StringUtils;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

	private IWXAPI wxApi;
	private Context context;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		// Needs HlmyApplication to have created the handle already.
		wxApi = HlmyApplication.getWxApi();
		wxApi.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes getIntent return the newest intent before that intent is dispatched
		// again.
		setIntent(intent);
        wxApi.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
		switch (req.getType()) {
			case ConstantsAPI.COMMAND_GETMESSAGE_FROM_WX:
				goToGetMsg();
				break;
			case ConstantsAPI.COMMAND_SHOWMESSAGE_FROM_WX:
				goToShowMsg((ShowMessageFromWX.Req) req);
				break;
			default:
				break;
		}
	}

	@Override
	public void onResp(BaseResp baseResp) {
		// Holds a string resource id. The share toast uses it, and so does the toast for a failed
		// auth; a successful auth shows no toast from it.
		int result;
		switch (baseResp.errCode) {
			case BaseResp.ErrCode.ERR_OK:
				result = R.string.errcode_success;
				break;
			case BaseResp.ErrCode.ERR_USER_CANCEL:
				result = R.string.errcode_cancel;
				break;
			case BaseResp.ErrCode.ERR_AUTH_DENIED:
				result = R.string.errcode_deny;
				break;
			default:
				result = R.string.errcode_unknown;
				break;
		}
		if (baseResp instanceof SendMessageToWX.Resp) {
			Toast.makeText(this, result, Toast.LENGTH_SHORT).show();
			// Only a successful share sends "weixin.share.success", and only to this package.
			if (baseResp.errCode == BaseResp.ErrCode.ERR_OK){
				Intent intent = new Intent();
				intent.setAction("weixin.share.success");
				intent.setPackage(context.getPackageName());
				context.sendBroadcast(intent);
			}
			finish();
		}
		if (baseResp instanceof SendAuth.Resp) {
			if (baseResp.errCode == BaseResp.ErrCode.ERR_OK){
				SendAuth.Resp resp = (SendAuth.Resp)baseResp;
				String code = resp.code; //即为所需的code
				// Final so the anonymous Consumer can read it. It is compared with "bindUser" to
				// choose bind mode.
				final String state = resp.state;
				// A null code finishes the activity with no toast and no request.
				if (code!=null){
					WeixinLoginRequest request=new WeixinLoginRequest();
					request.setCode(code);
					// A fixed open-app id, different from the one the QQ login sends.
					request.setWyOpenAppId(107741);
					String jsonRequest=JsonUtil.gson.toJson(request);
					NetworkManager.getApiRequest().login("account.weixinLogin",jsonRequest)
							.compose(ResponseTransformer.handleResult())
							.compose(SchedulerProvider.getInstance().applySchedulers())
							.subscribe(new Consumer<LoginResult>() {
								@Override
								public void accept(LoginResult loginResult) throws Exception {
									long loginUserId =loginResult.getUserId();
									// Null-safe comparison, so a null state takes the plain login
									// branch.
									if (StringUtils.equalsIgnoreCase(state ,"bindUser")){
										long bindUserId = loginResult.getUserProfile().getProfile().getUserId();
										if (bindUserId == loginUserId){
											UiUtil.toast("同一账户不能进行绑定操作！",Toast.LENGTH_SHORT);
										} else {
											// Example: if the login user id is 42 and the profile
											// id is 57, this sends AccountBindRequest(57).
											AccountBindRequest request = new AccountBindRequest(bindUserId);
											String jsonRequest= JsonUtil.gson.toJson(request);
											NetworkManager.getApiRequest().accountBind("account.bindUser",jsonRequest)
													.compose(ResponseTransformer.handleResult())
													.compose(SchedulerProvider.getInstance().applySchedulers())
													.subscribe(new Consumer<ApiResult>() {
														@Override
														public void accept(ApiResult apiResult) throws Exception {
															// A successful bind broadcasts the shared action
															// with extra broadcast=103, limited to this package.
															Intent intent = new Intent("cn.calsania.vgame.broadcast");
															intent.putExtra("broadcast", 103);
															intent.setPackage(context.getPackageName());
															context.sendBroadcast(intent);
														}
													}, new Consumer<Throwable>() {
														@Override
														public void accept(Throwable throwable) throws Exception {
															UiUtil.toast(CustomException.handleException(throwable).getDisplayMessage(), Toast.LENGTH_LONG);
														}
													});
										}
									}else {
										// The token is stored before the broadcast, so it is
										// already set when any receiver of code 100 runs.
										TokenManager.setToken(loginResult.getToken());
										Intent intent = new Intent("cn.calsania.vgame.broadcast");
										intent.putExtra("broadcast", 100);
										intent.setPackage(context.getPackageName());
										context.sendBroadcast(intent);
									}
									// Runs on both branches. In bind mode it runs right after the
									// bind request is subscribed.
									finish();
								}
							}, new Consumer<Throwable>() {
								@Override
								public void accept(Throwable throwable) throws Exception {
									// The converted exception is discarded, and a fixed message is
									// shown instead.
									CustomException.handleException(throwable);
									UiUtil.toast("微信账户登录失败",Toast.LENGTH_LONG);
									finish();
								}
							});
				}else{
					finish();
				}
			}else{
				// Cancelled, denied and other failed auths show the toast mapped from errCode and
				// then finish.
				Toast.makeText(this, result, Toast.LENGTH_SHORT).show();
				finish();
			}
		}
	}


	/**
	 * Called for get-message requests. It has no body, so such a request leads to no action.
	 */
	private void goToGetMsg() {
	}

	/**
	 * Called for show-message requests. It has no body and does not read showReq.
	 */
	private void goToShowMsg(ShowMessageFromWX.Req showReq) {
	}

}
