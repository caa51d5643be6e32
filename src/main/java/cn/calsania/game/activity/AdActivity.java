/*
 * Shows a splash ad image with a five-second skip countdown, then opens MainActivity. A background
 * thread posts the remaining seconds to a main-thread Handler, which updates the skip label and
 * moves on at zero. Tapping the label moves on at once.
 */
package cn.calsania.game.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.calsania.game.R;

import com.bumptech.glide.Glide;

public class AdActivity extends AbstractHlmyBaseActivity {
    private static final int MAX_COUNT = 5;
    private ImageView adBg;
    private TextView txAdIgnore;



    @SuppressLint("HandlerLeak")
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // obj holds the autoboxed count posted by the thread. The isFinishing check stops a
            // second MainActivity launch when the skip label was already tapped.
            int count = (int) msg.obj;
            if (isFinishing()) {
                return;
            }
            if (count == 0) {
                jumpToMainActivity();
            } else {
                String text = "跳过(" + count + "秒)";
                txAdIgnore.setText(text);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is set before init so initView can find adBg and the label, and Glide loads
        // into adBg only after that.
        setContentView(R.layout.activity_ad);
        init(savedInstanceState);
        //初始化启动图
        Glide.with(activity)
                .load("http://images.cdn.example/image/20190719/open_1_38e54d0255ff6378e452972db07593d4.gif")
                .into(adBg);
        //开启线程延时操作
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(500);
                    // After a 0.5 s pause it posts 5, 4, 3, 2, 1, 0, one per second, so the jump
                    // at 0 comes about 5.5 s after start.
                    for (int i = MAX_COUNT; i >= 0; i--) {
                        Message message = Message.obtain();
                        message.obj = i;
                        handler.sendMessage(message);
                        Thread.sleep(1000);
                    }
                } catch (Exception e) {

                }
            }
        }).start();
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        adBg = findViewById(R.id.adBg);
        txAdIgnore = findViewById(R.id.tx_ad_ignore);
    }

    @Override
    public void initEvent(Bundle savedInstanceState) {
        txAdIgnore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                jumpToMainActivity();
            }
        });
    }

    private void jumpToMainActivity() {
        startActivity(MainActivity.class);
        finish();
    }

    @Override
    public void initData(Bundle savedInstanceState) {

    }

    /**
     * 屏蔽返回键
     *
     * @param keyCode
     * @param event
     * @return
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Because super is not called, key presses, including back, never reach the default
        // Activity handling.
        return false;
    }
}
