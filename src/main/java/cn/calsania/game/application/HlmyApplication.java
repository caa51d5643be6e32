/*
 * Sets up process-wide state when the app starts. It stores the application context, creates the
 * WeChat and QQ SDK handles in static fields, creates the config, network and storage singletons,
 * registers a network-change receiver, and then configures Umeng analytics. The order matters:
 * initSdk reads the channel from ConfigManager's config, and initData has already created that
 * singleton. The static getters return null until init has run, and the QQ and WeChat entry
 * activities read their handles through them.
 */
package cn.calsania.game.application;

import android.app.Application;
import android.content.Context;
import android.content.IntentFilter;

import cn.calsania.common.exception.CrashExceptionHandler;
import cn.calsania.common.manager.ConfigManager;
import cn.calsania.common.manager.ContextManager;
import cn.calsania.common.manager.StorageManager;
import cn.calsania.common.network.NetworkManager;
import cn.calsania.common.receiver.NetworkChangeReceiver;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

public class HlmyApplication extends Application {

    public static String packageName;
    /**
     * Set by initWxApi and read by WXEntryActivity and WXPayEntryActivity through getWxApi.
     */
    private static IWXAPI wxApi;
    private static Tencent qqApi;

    @Override
    public void onCreate() {
        super.onCreate();
        // Done before init, so the context is already set when the singletons in initData are
        // first created.
        ContextManager.getInstance().setContext(this);
        init(this);
    }

    public void init(Context context) {
        initData(context);
        initReceiver(context);
        initSdk(context);
    }

    private void initExceptionHandler(Context context) {
        Thread.setDefaultUncaughtExceptionHandler(new CrashExceptionHandler(context));
    }

    private void initSdk(Context context) {
        // The channel comes from ConfigManager's config, so this must run after initData.
        UMConfigure.init(context, "YOUR_UMENG_APPKEY" , ConfigManager.getInstance().getConfig().getAccessInfoStruct().getClientChn(), UMConfigure.DEVICE_TYPE_PHONE, null);
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO);
        UMConfigure.setProcessEvent(true);
        UMConfigure.setLogEnabled(false);
    }

    public void initData(Context context) {
        packageName = context.getPackageName();
        initWxApi(context);
        initQQApi(context);
        // These getInstance calls run only to create each singleton now, and their return values
        // are discarded.
        ConfigManager.getInstance();
        NetworkManager.getInstance();
        StorageManager.getInstance();
    }

    private void initReceiver(Context context) {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.net.ethernet.ETHERNET_STATE_CHANGED");
        intentFilter.addAction("android.net.ethernet.STATE_CHANGE");
        intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        intentFilter.addAction("android.net.wifi.WIFI_STATE_CHANGED");
        intentFilter.addAction("android.net.wifi.STATE_CHANGE");
        intentFilter.addAction("android.net.wifi.STATE_CHANGE");
        registerReceiver(new NetworkChangeReceiver(), intentFilter);
    }

    public static void initWxApi(Context context) {
        wxApi = WXAPIFactory.createWXAPI(context, "YOUR_WX_APP_ID", true);
        // Registers the handle with the same app id it was created with.
        wxApi.registerApp("YOUR_WX_APP_ID");
    }

    public static IWXAPI getWxApi() {
        return wxApi;
    }

    public static void initQQApi(Context context) {
        qqApi = Tencent.createInstance("YOUR_QQ_APP_ID", context);
    }

    public static Tencent getQQApi() {
        return qqApi;
    }

}
