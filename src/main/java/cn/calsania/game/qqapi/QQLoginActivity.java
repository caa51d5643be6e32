/*
 * Runs a QQ login with no screen of its own. onCreate starts the SDK login, and the listener
 * passes the SDK's JSON result to parseLoginResult. That method sends the access token to
 * account.qqLogin. On success it takes one of two paths: if the launching intent's "account_mode"
 * is "bindUser", it binds the profile's user id and broadcasts code 103; otherwise it stores the
 * returned token and broadcasts code 100. Every broadcast is limited to this package. The activity
 * finishes on cancel, on an SDK error, on a failed login request and after a login result is
 * handled.
 */
package cn.calsania.game.qqapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import cn.calsania.common.manager.TokenManager;
import cn.calsania.common.model.request.AccountBindRequest;
import cn.calsania.common.model.request.QQLoginRequest;
import cn.calsania.common.model.result.ApiResult;
import cn.calsania.common.model.result.LoginResult;
import cn.calsania.common.network.NetworkManager;
import cn.calsania.common.network.exception.CustomException;
import cn.calsania.common.network.provider.SchedulerProvider;
import cn.calsania.common.network.response.ResponseTransformer;
import cn.calsania.common.util.JsonUtil;
import cn.calsania.common.util.UiUtil;
import cn.calsania.game.application.HlmyApplication;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import io.reactivex.functions.Consumer;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class QQLoginActivity extends Activity {

    /**
     * Read when the instance is built, so the application must already have run initQQApi.
     */
    private Tencent qqApi = HlmyApplication.getQQApi();
    private Context context;
    private QQLoginListener mListener;
    private String loginMode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.context = this;
        init();
    }

    private void init(){
        // mListener is kept so that onActivityResult can hand this same listener back to the SDK.
        qqApi.login(this,"all",mListener = new QQLoginListener());
        // Read after login has started, but used only inside the network success callback.
        loginMode = getIntent().getStringExtra("account_mode");
    }

    private void parseLoginResult(Object object) {
        // The SDK result is cast to JSONObject, and only its access_token field is read.
        JSONObject jsonObject= (JSONObject) object;
        try {
            String accessToken=jsonObject.getString("access_token");
            QQLoginRequest request=new QQLoginRequest(accessToken);
            // A fixed open-app id, different from the one the WeChat login sends.
            request.setWyOpenAppId(107743);
            String jsonRequest= JsonUtil.gson.toJson(request);
            // Errors from the request or from either compose step reach the second Consumer, which
            // shows a fixed failure toast and finishes.
            NetworkManager.getApiRequest().login("account.qqLogin",jsonRequest)
                    .compose(ResponseTransformer.handleResult())
                    .compose(SchedulerProvider.getInstance().applySchedulers())
                    .subscribe(new Consumer<LoginResult>() {
                        @Override
                        public void accept(LoginResult loginResult) throws Exception {
                            // loginUserId is the account that just logged in, and bindUserId comes
                            // from the returned profile. When they are equal, binding is refused
                            // with a toast and no request is sent.
                            long loginUserId =loginResult.getUserId();
                            // StringUtils.equalsIgnoreCase is null-safe. If the intent has no
                            // "account_mode" extra, loginMode is null and the plain login branch
                            // runs.
                            if (StringUtils.equalsIgnoreCase(loginMode , "bindUser")){
                                long bindUserId = loginResult.getUserProfile().getProfile().getUserId();
                                if (bindUserId == loginUserId){
                                    UiUtil.toast("同一账户不能进行绑定操作！",Toast.LENGTH_SHORT);
                                } else {
                                    // Example: if the login user id is 42 and the profile id is
                                    // 57, this sends AccountBindRequest(57).
                                    AccountBindRequest request = new AccountBindRequest(bindUserId);
                                    String jsonRequest= JsonUtil.gson.toJson(request);
                                    NetworkManager.getApiRequest().accountBind("account.bindUser",jsonRequest)
                                            .compose(ResponseTransformer.handleResult())
                                            .compose(SchedulerProvider.getInstance().applySchedulers())
                                            .subscribe(new Consumer<ApiResult>() {
                                                @Override
                                                public void accept(ApiResult apiResult) throws Exception {
                                                    // A successful bind broadcasts the shared action
                                                    // with extra broadcast=103.
                                                    Intent intent = new Intent("cn.calsania.vgame.broadcast");
                                                    intent.putExtra("broadcast", 103);
                                                    intent.setPackage(context.getPackageName());
                                                    context.sendBroadcast(intent);
                                                }
                                            }, new Consumer<Throwable>() {
                                                @Override
                                                public void accept(Throwable throwable) throws Exception {
                                                    // Bind failures show the display message that
                                                    // CustomException derives from the throwable.
                                                    UiUtil.toast(CustomException.handleException(throwable).getDisplayMessage(), Toast.LENGTH_LONG);
                                                }
                                            });
                                }
                            }else {
                                // The token is stored before the broadcast, so it is already set
                                // when any receiver of code 100 runs.
                                TokenManager.setToken(loginResult.getToken());
                                Intent intent = new Intent("cn.calsania.vgame.broadcast");
                                intent.putExtra("broadcast", 100);
                                intent.setPackage(context.getPackageName());
                                context.sendBroadcast(intent);
                            }
                            // Runs on both branches. In bind mode it runs right after the bind
                            // request is subscribed, not after that request completes.
                            finish();
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            // The converted exception is discarded here, and a fixed message is
                            // shown instead.
                            CustomException.handleException(throwable);
                            UiUtil.toast("QQ账户登录失败",Toast.LENGTH_LONG);
                            finish();

                        }
                    });
        } catch (JSONException e) {
            // A missing access_token only prints the stack trace. No request, toast or finish
            // follows.
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The QQ SDK delivers the login outcome through this call, which dispatches it to
        // mListener.
        Tencent.onActivityResultData(requestCode,resultCode,data,mListener);
    }

    /**
     * Each callback shows a toast. Only onComplete leaves the activity open while the network
     * login runs.
     */
    private class QQLoginListener implements IUiListener {

        @Override
        public void onComplete(Object o) {
            Toast.makeText(context, "正在拉取QQ用户数据，请稍候...", Toast.LENGTH_SHORT).show();
            parseLoginResult(o);
        }

        @Override
        public void onError(UiError uiError) {
            Toast.makeText(context,"QQ登录失败，请稍后重试",Toast.LENGTH_SHORT).show();
            finish();
        }

        @Override
        public void onCancel() {
            Toast.makeText(context, "您已取消QQ登录", Toast.LENGTH_SHORT).show();
            finish();
        }
    }
}
