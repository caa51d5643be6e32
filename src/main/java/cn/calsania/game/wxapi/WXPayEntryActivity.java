/*
 * Receives WeChat pay results through the shared IWXAPI and reports them as a "weixin.pay.info"
 * broadcast, limited to this package, with a payResult extra. onCreate and onNewIntent both pass
 * their intent to handleIntent, which calls onResp. Any other outcome, such as a pay error or a
 * response that is not a pay response, sends no broadcast, shows a failure toast and finishes.
 */
package cn.calsania.game.wxapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import cn.calsania.game.application.HlmyApplication;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI iwxapi;
    private Context context;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.context = this;
        // Needs HlmyApplication to have created the shared handle.
        iwxapi = HlmyApplication.getWxApi();
        iwxapi.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent return the newest intent before that intent is handled.
        setIntent(intent);
        iwxapi.handleIntent(intent, this);
    }

    /**
     * Requests from WeChat are ignored here.
     */
    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX ){
            Intent i = new Intent("weixin.pay.info" );
            i.setPackage(context.getPackageName());
            // Success and a cancel by the user both set payResult and return early.
            if (resp.errCode == BaseResp.ErrCode.ERR_OK){
                i.putExtra("payResult","PAY_RESULT_SUCCESS");
                context.sendBroadcast(i);
                finish();
                return;
            } else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL){
                i.putExtra("payResult","PAY_RESULT_CANCEL");
                context.sendBroadcast(i);
                finish();
                return;
            }
        }
        // Reached for pay errors other than a cancel and for every non-pay response. No broadcast
        // is sent in these cases.
        Toast.makeText(this,"系统异常,支付失败!",Toast.LENGTH_SHORT).show();
        finish();
    }
}
