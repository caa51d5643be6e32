/*
 * Start-up screen that sets the activity_ad layout and runs the base init with empty view, data
 * and event hooks. It then immediately starts SplashActivity and finishes, so it is not left in
 * the back stack.
 */
package cn.calsania.game.activity;

import android.os.Bundle;

import cn.calsania.game.R;

/**
 * @Title: NativeActivity
 * @Description: 使用 native 渲染的启动广告页面
 */

public class NativeActivity extends AbstractHlmyBaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ad);
        init(savedInstanceState);

        startActivity(SplashActivity.class);
        finish();
    }

    @Override
    public void initView(Bundle savedInstanceState) {
    }

    @Override
    public void initData(Bundle savedInstanceState) {
    }

    @Override
    public void initEvent(Bundle savedInstanceState) {

    }
}
