/*
 * Base screen for the app's activities: it reports resume and pause to Umeng analytics, listens
 * for an app-wide broadcast while the activity is alive, and fixes the setup order for subclasses
 * through init. Subclasses call init from onCreate, which runs initView, initEvent and initData in
 * turn. The broadcast receiver reloads the page when the activity is a webview screen and calls
 * refreshBadgeInfo, which does nothing here unless a subclass overrides it. payData is kept here
 * so the webview subclass can match incoming payment results against it.
 */
package cn.calsania.game.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.umeng.analytics.MobclickAgent;

/**
 * 基础Activity
 *
 */
public abstract class AbstractHlmyBaseActivity extends AppCompatActivity {

    protected Activity activity;

    private LogonReceiver logonReceiver = new LogonReceiver();

    protected String payData;

    public boolean isWebviewActivity(Activity activity) {
        return activity instanceof AbstractHlmyBaseWebviewActivity;
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept so inner classes and helpers such as startActivity(Class) can use the activity as a
        // Context.
        activity = this;

        // 注册广播
        registerReceiver(logonReceiver,
                new IntentFilter("cn.calsania.vgame.broadcast"));
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // 友盟统计
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        //登录广播取消注册
        if (logonReceiver != null) {
            // Pairs with the registration in onCreate, so subclasses that override onCreate or
            // onDestroy must call super, or the receiver is either never registered or never
            // released.
            unregisterReceiver(logonReceiver);
        }
    }

    /**
     * @return Class Name
     */
    public String getTagName() {
        return this.getClass().getName();
    }

    /**
     * 初始化
     *
     * @param savedInstanceState
     */
    public void init(Bundle savedInstanceState) {
        // 初始化界面
        initView(savedInstanceState);

        // 初始化事件监听
        initEvent(savedInstanceState);

        // 初始化数据
        initData(savedInstanceState);
    }

    /**
     * 打开Class
     *
     * @param cls
     */
    protected void startActivity(Class cls) {
        Intent myIntent = new Intent();
        myIntent.setClass(activity, cls);
        startActivity(myIntent);
    }

    /**
     * 初始化界面
     */
    protected abstract void initView(Bundle savedInstanceState);

    /**
     * 初始化事件监听
     */
    protected abstract void initEvent(Bundle savedInstanceState);

    /**
     * 初始化数据
     */
    protected abstract void initData(Bundle savedInstanceState);

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * 更新app badgeCount
     */
    protected void refreshBadgeInfo(Integer badgeCount) {
        // do nothing
    }

    // 登录广播
    public class LogonReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("cn.calsania.vgame.broadcast")) {
                // The code travels in the "broadcast" int extra. A missing extra reads as 0, which
                // falls to default and does nothing.
                switch (intent.getIntExtra("broadcast", 0)) {
                    case 110: // 更新app角标
                        refreshBadgeInfo(null);
                        break;
                    // Codes 100 to 102 reload a webview screen and reset the badge to 0. Code 110
                    // only refreshes the badge, passing null. Code 103 only reloads.
                    case 100:
                    case 101:
                    case 102:
                        if (isWebviewActivity(AbstractHlmyBaseActivity.this)) {
                            ((AbstractHlmyBaseWebviewActivity) AbstractHlmyBaseActivity.this).reloadWebview();
                        }
                        // 更新app角标
                        refreshBadgeInfo(0);
                        break;
                    case 103:
                        if (isWebviewActivity(AbstractHlmyBaseActivity.this)) {
                            ((AbstractHlmyBaseWebviewActivity) AbstractHlmyBaseActivity.this).reloadWebview();
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }

    public String getPayData() {
        return payData;
    }

    public void setPayData(String payData) {
        this.payData = payData;
    }
}
