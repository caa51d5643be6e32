/*
 * Shows one web page whose address comes from the launching intent's "url" extra, inside a WebView
 * wrapped by a pull-to-refresh layout. initView binds the views, initData loads the address and
 * initEvent wires the header buttons and the swipe gesture. initView has to run before the other
 * two because they use the views it assigns. Every refresh reloads the stored starting address,
 * not the page the user has navigated to. The back and logo buttons walk the WebView history first
 * and only leave the screen when there is nothing to go back to.
 */
package cn.calsania.game.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;

import cn.calsania.common.network.provider.SchedulerProvider;
import cn.calsania.game.R;

import com.umeng.analytics.MobclickAgent;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.Random;

public class ItemPageActivity extends AbstractHlmyBaseWebviewActivity implements View.OnClickListener {

    /**
     * Address taken from the "url" extra and kept so every refresh path can reload the same
     * starting page.
     */
    private String url;
    private ImageButton btnRefresh;
    private SwipeRefreshLayout mSwipeRefreshLayout= null;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init(savedInstanceState);
    }

    @Override
    protected void initView(final Bundle savedInstanceState) {
        setContentView(R.layout.activity_item_page);
        // Assigns the inherited webview field, which the rest of this activity uses.
        webview = findViewById(R.id.webview);
        btnRefresh = findViewById(R.id.detail_header_refresh);
        mSwipeRefreshLayout = findViewById(R.id.swipeRefreshLayout_itempage);
    }

    @Override
    protected void initData(final Bundle savedInstanceState) {
        Intent intent = getIntent();
        url = intent.getStringExtra("url");
        webview.loadUrl(url);
    }

    @Override
    protected void initEvent(final Bundle savedInstanceState) {
        btnRefresh.setOnClickListener(this);

        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The swipe gesture reloads and clears the spinner at once, unlike the header
                // button, which keeps the spinner up for a random delay.
                ItemPageActivity.this.webview.loadUrl(url);
                if(mSwipeRefreshLayout.isRefreshing())
                    mSwipeRefreshLayout.setRefreshing(false);
            }
        });

        findViewById(R.id.detail_header_back).setOnClickListener(this);
        findViewById(R.id.detail_header_logo).setOnClickListener(this);
    }

    @Override
    public void onClick(final View view) {
        switch (view.getId()){
            case R.id.detail_header_refresh:
                MobclickAgent.onEvent(activity, "FullPage_home", "全屏页刷新");
                // Runs the delayed-indicator refresh defined below, not the swipe listener.
                onRefresh();
                break;
            case R.id.detail_header_home:
                MobclickAgent.onEvent(activity, "FullPage_home", "全屏页进入首页");
                Intent intent = new Intent(activity, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
                break;
            case R.id.detail_header_back:
            case R.id.detail_header_logo:
                if (webview.canGoBack()) {
                    webview.goBack();
                }else {
                    Intent curIntent = getIntent();
                    // Without history, an isUgcPage launch ends the whole process. A launch whose
                    // flags equal exactly FLAG_ACTIVITY_NEW_TASK opens MainActivity in a new task.
                    // Any other launch just closes this page.
                    if (curIntent.getBooleanExtra("isUgcPage", false)) {
                        finish();
                        System.exit(0);
                    } else if (curIntent.getFlags() == Intent.FLAG_ACTIVITY_NEW_TASK) {
                        // Starting an activity from the application context requires
                        // FLAG_ACTIVITY_NEW_TASK, which is why it is added here.
                        Intent newIntent = new Intent(getApplicationContext(), MainActivity.class);
                        newIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        getApplicationContext().startActivity(newIntent);
                        finish();
                    } else {
                        finish();
                    }
                }
                break;
            default:
        }
    }

    /**
     * Shows the indicator and reloads, then hides the indicator after 1000 to 1999 ms.
     * nextInt(1000) yields 0..999, so a draw of 350 gives a 1350 ms sleep. The emitted empty
     * string only serves as a signal to stop; an error is only logged.
     */
    public void onRefresh(){
        startSwipeRefreh();

        // Keep the refresh indicator visible for a short random delay
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                Thread.sleep(1000+new Random().nextInt(1000));
                emitter.onNext("");
                emitter.onComplete();
            }
        }).compose(SchedulerProvider.getInstance().<String>applySchedulers()).subscribe(new Observer<String>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(String s) {
                stopSwipeRefreh();
            }

            @Override
            public void onError(Throwable e) {
                Log.d(getTagName(), "onError");
            }

            @Override
            public void onComplete() {

            }
        });
    }

    private void startSwipeRefreh(){
        mSwipeRefreshLayout.setRefreshing(true);
        webview.loadUrl(url);
    }

    private  void stopSwipeRefreh(){
        // The guard makes stopping harmless if the indicator was already cleared.
        if(mSwipeRefreshLayout.isRefreshing())
            mSwipeRefreshLayout.setRefreshing(false);
    }
}
