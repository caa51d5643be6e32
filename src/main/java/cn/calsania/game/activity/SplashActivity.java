/*
 * Runs the launch screen: it shows a cached splash image whose time window covers now, then
 * requires agreement to the user terms before any launch step runs. Once the terms are accepted,
 * or skipped for channels other than the one checked, a launch carrying jump JSON goes straight to
 * its target. Otherwise an upgrade check runs, then a client-config request that refreshes the tab
 * list and the splash cache before the upgrade result is handled. Upgrade handling either shows a
 * download dialog or continues to device sign-in (game product, after the phone-state permission)
 * or directly to the main screen. A failed request shows a toast and enables back-to-quit instead
 * of navigating.
 */
package cn.calsania.game.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.Toast;

import cn.calsania.common.fragment.TabConfig;
import cn.calsania.common.manager.ConfigManager;
import cn.calsania.common.manager.StorageManager;
import cn.calsania.common.manager.TokenManager;
import cn.calsania.common.model.PushContent;
import cn.calsania.common.model.request.CheckUpgradeRequestStruct;
import cn.calsania.common.model.result.ClientUpgradeResult;
import cn.calsania.common.model.result.ConfigResult;
import cn.calsania.common.model.result.LoginResult;
import cn.calsania.common.model.struct.ClientUpgradeStruct;
import cn.calsania.common.network.NetworkManager;
import cn.calsania.common.network.exception.CustomException;
import cn.calsania.common.network.provider.SchedulerProvider;
import cn.calsania.common.network.response.ResponseTransformer;
import cn.calsania.common.util.ApplicationUtil;
import cn.calsania.common.util.EquipmentUtil;
import cn.calsania.common.util.JsonUtil;
import cn.calsania.common.util.UiUtil;
import cn.calsania.game.R;

import com.bumptech.glide.Glide;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;

import io.reactivex.functions.Consumer;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.RandomUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.time.DateUtils;

/**
 * @Function 启动页
 */
public class SplashActivity extends AbstractHlmyBaseActivity implements View.OnClickListener {

    /**
     * Intent extra key holding jump JSON for jumpActivity; when present and non-blank after
     * trimming, the launch skips the upgrade and config requests entirely.
     */
    public static final String URL_JUMP = "sdk_jumpJson";

    /**
     * Static, so it outlives this activity instance; set to true just before jumpActivity starts
     * its target.
     */
    private static boolean enterForJump;
    private ImageView splashBg;
    private View viewTermsContainer;
    private WebView webviewAggrement;
    private View btnAgree;
    private View btnDisagree;
    /**
     * Stays false until a request fails, so back does nothing on this screen during normal
     * startup; only showErrorAndAllowQuit sets it.
     */
    private boolean backPressedQuit = false;
    /**
     * Read from the manifest meta-data PRODUCT_TYPE in onCreate; decides whether the device must
     * sign in and which destination jumpToMainActivity builds.
     */
    private String productType; // 当前环境类型
    private String deviceId = "";
	/**
	 * Built once at class load with the control strategy, and serialized to JSON on the next line
	 * at the same time.
	 */
	private static final CheckUpgradeRequestStruct checkUpgradeRequest = new CheckUpgradeRequestStruct(CheckUpgradeRequestStruct.STRATEGY_CONTROL);
    private static final String checkUpgradeRequestJsonStr = JsonUtil.gson.toJson(checkUpgradeRequest);

    /**
     * A failed sign-in, check or config request shows the error and lets back quit.
     */
    private final Consumer<Throwable> showErrorAndAllowQuit = new Consumer<Throwable>() {
        // The throwable is turned into a CustomException so the toast shows its display message;
        // setting backPressedQuit is what lets the user leave, since onBackPressed ignores back
        // otherwise.
        public void accept(Throwable throwable) throws Exception {
            CustomException exception = CustomException.handleException(throwable);
            UiUtil.toast(exception.getDisplayMessage(), Toast.LENGTH_LONG);
            // 允许按返回键退出应用
            backPressedQuit = true;
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_terms_agree:
                // 同意用户协议
                MobclickAgent.onEvent(activity, "SplashPage_agree", "同意用户协议");
                // commit writes synchronously, so the agreement is stored before checkUpgrade
                // starts; initData reads the same "app_terms" key on later launches. Agreeing
                // always takes the upgrade path, even when the intent carried jump JSON.
                StorageManager.getEditor().putBoolean("app_terms", true).commit();
                viewTermsContainer.setVisibility(View.GONE);
                checkUpgrade();
                break;
            case R.id.btn_terms_disagree:
                MobclickAgent.onEvent(activity, "SplashPage_disagree", "拒绝用户协议");
                // Declining finishes this screen and then stops the process, so no later launch
                // step runs.
                finish();
                System.exit(0);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        // Set before init so any later step that branches on productType sees the manifest value.
        this.productType = ApplicationUtil.getMetaValue(activity, "PRODUCT_TYPE");
        init(savedInstanceState);
    }

	private boolean needRegisterUser() {
		// A null productType returns false, so a missing meta-data value skips device sign-in.
		return StringUtils.equalsIgnoreCase(productType, "app_game");
	}

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only the first result is checked, matching the single READ_PHONE_STATE request made in
        // doRegisteUser; the request code is not compared. An empty result array, as from an
        // interrupted request, takes the denial branch and finishes.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            processDeviceId();
        } else {
            UiUtil.toast("资源访问未授权，游戏无法开启", Toast.LENGTH_LONG);
            // 直接退出应用
            finish();
        }
    }

    public void processDeviceId() {
        // 取得机器ID
        deviceId = EquipmentUtil.getIMEI(activity);
        // The id is written into the shared config's device info before the login call is made.
        ConfigManager.getInstance().getConfig().getDeviceInfoStruct().setDeviceId(deviceId);
        // On success the returned token is stored through TokenManager before jumpToMainActivity
        // runs; on failure showErrorAndAllowQuit leaves the user on this screen with back enabled.
        NetworkManager.getApiRequest().login("account.deviceIdLogin", null)
                .compose(ResponseTransformer.handleResult())
                .compose(SchedulerProvider.getInstance().applySchedulers())
                .subscribe(new Consumer<LoginResult>() {
                    @Override
                    public void accept(LoginResult loginResult) throws Exception {
                        TokenManager.setToken(loginResult.getToken());
                        jumpToMainActivity();
                    }
                }, showErrorAndAllowQuit);
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        splashBg = findViewById(R.id.splash_bg);
        viewTermsContainer = findViewById(R.id.view_terms_container);
        webviewAggrement = findViewById(R.id.webview_agreement);
        btnAgree = findViewById(R.id.btn_terms_agree);
        btnDisagree = findViewById(R.id.btn_terms_disagree);

        //设置全屏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Stays null unless a cached splash item is live now; null or blank falls back to the
        // bundled splash_bg below.
        String imgUrl = null;
        Date currentTime = new Date();
        long currentTimeMillis = currentTime.getTime();
        try {
            // This cache is written by the config callback in checkUpgrade on a previous run, so a
            // launch with no stored list shows the bundled image.
            String splashJsonText = StorageManager.getSharedPreferences().getString("splashJsonText", null);
            if (StringUtils.isNotBlank(splashJsonText)) {
                List<ConfigResult.ClientSplashItem> splashItemList = JsonUtil.gson.fromJson(splashJsonText, new TypeToken<List<ConfigResult.ClientSplashItem>>(){}.getType());
                if (splashItemList != null && splashItemList.size() > 0) {
                    List<ConfigResult.ClientSplashItem> splashItemValidList = new ArrayList<>();
                    for (ConfigResult.ClientSplashItem item : splashItemList) {
                        // The window is half-open, start inclusive and end exclusive: with start
                        // 10:00:00 and end 12:00:00, a time of 10:00:00 matches and 12:00:00 does
                        // not. A date that fails to parse throws, is caught below, and drops the
                        // whole list, leaving imgUrl null.
                        Date startTime = DateUtils.parseDate(item.getStartTimeText(), "yyyy-MM-dd HH:mm:ss");
                        Date endTime = DateUtils.parseDate(item.getEndTimeText(), "yyyy-MM-dd HH:mm:ss");
                        long startTimeMillis = startTime.getTime();
                        long endTimeMillis = endTime.getTime();
                        if (currentTimeMillis >= startTimeMillis && currentTimeMillis < endTimeMillis) {
                            splashItemValidList.add(item);
                        }
                    }
                    if (splashItemValidList != null && splashItemValidList.size() > 0) {
                        // With several live items a random one is chosen; nextInt's upper bound is
                        // exclusive, so with 3 items the index is 0, 1 or 2.
                        ConfigResult.ClientSplashItem item = splashItemValidList.get(splashItemValidList.size() > 1 ? RandomUtils.nextInt(0, splashItemValidList.size()) : 0);
                        imgUrl = item.getImgUrl();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (StringUtils.isNotBlank(imgUrl)) {
            // showImg true makes the task display the downloaded file, or the bundled image if the
            // download fails.
            new GetImageCacheAsyncTask(activity, true).execute(imgUrl);
        } else {
            splashBg.setImageResource(R.drawable.splash_bg);
        }

        // 检查是否同意用户协议
        boolean acceptedTerms = ignoreTerms() || StorageManager.getSharedPreferences().getBoolean("app_terms", false);
        // ignoreTerms is true for every channel except "yingyongbao", so only that channel can see
        // the terms container, and for it the stored agreement flag decides.
        if (!acceptedTerms) {
            // 尚未同意
            viewTermsContainer.setVisibility(View.VISIBLE);
        } else {
            viewTermsContainer.setVisibility(View.GONE);


            // A shortcut launch with jump JSON bypasses checkUpgrade, so on this path there is no
            // upgrade prompt, no config refresh and no splash cache update.
            String jumpJson = getIntent().getStringExtra(URL_JUMP);
            if (jumpJson != null && jumpJson.trim().length() > 0) {
                // 快捷方式启动
                // 跳转到相应的页面
                try {
                    // The analytics call is wrapped so a failure there cannot stop the jump that
                    // follows.
                    MobclickAgent.onEvent(activity, "GameApp_quickStart", "快捷方式进入");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                jumpActivity(jumpJson);
            } else {
                // 常规方式应用
                checkUpgrade();

                try {
                    MobclickAgent.onEvent(activity, "GameApp_start", "进入客户端");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private boolean ignoreTerms() {

        // equalsIgnoreCase returns false for a null channel, so a missing channel also skips the
        // terms.
        boolean ignoreTerms = !StringUtils.equalsIgnoreCase("yingyongbao", ConfigManager.getInstance().getConfig().getAccessInfoStruct().getClientChn());
        Log.d(getTagName(), "chn:" + ConfigManager.getInstance().getConfig().getAccessInfoStruct().getClientChn());
        return ignoreTerms;
    }

    @Override
    protected void initEvent(Bundle savedInstanceState) {
        //显示用户协议
        webviewAggrement.loadUrl(getString(R.string.url_terms_summary));
        //设置点击监听
        btnAgree.setOnClickListener(this);
        btnDisagree.setOnClickListener(this);
    }

    @SuppressLint("CheckResult")
    private void checkUpgrade() {
        // The requests are chained: config is fetched only after the upgrade check succeeds, and
        // processUpgrade runs only after both, so either failure ends at showErrorAndAllowQuit
        // with no navigation.
        NetworkManager.getApiRequest().checkUpgrade("system.checkUpgrade", null)
                .compose(ResponseTransformer.handleResult())
                .compose(SchedulerProvider.getInstance().applySchedulers())
                .subscribe(new Consumer<ClientUpgradeResult>() {
                    public void accept(ClientUpgradeResult clientUpgradeResult) throws Exception {
                        NetworkManager.getApiRequest().systemConfig("system.config")
                                .compose(ResponseTransformer.handleResult())
                                .compose(SchedulerProvider.getInstance().applySchedulers())
                                .subscribe(new Consumer<ConfigResult>() {
                                    public void accept(ConfigResult configResult) throws Exception {
                                        ConfigResult.ClientConfigStruct clientConfigStruct = configResult.getClientConfigStruct();
                                        if (clientConfigStruct != null) {
                                            List<ConfigResult.TabBarItemStruct> tabBarItemStructList = clientConfigStruct.getTabbarItemList();
                                            if (tabBarItemStructList != null && tabBarItemStructList.size() > 0) {
                                                // The static default tab list is replaced only when
                                                // the server returns a non-empty list; null or empty
                                                // keeps the current defaults.
                                                TabConfig.TAB_ITEM_LIST_DEFAULT = tabBarItemStructList;
                                            }
                                            Date currentTime = new Date();
                                            long currentTimeMillis = currentTime.getTime();
                                            List<ConfigResult.ClientSplashItem> splashItemList = clientConfigStruct.getSplashItemList();
                                            if (splashItemList == null) {
                                                splashItemList = new ArrayList<>();
                                            }
                                            // A null list is stored as an empty JSON array, so a
                                            // server that stops sending splash items clears the
                                            // cache and the next initData shows the bundled image.
                                            String splashJsonText = JsonUtil.gson.toJson(splashItemList);
                                            StorageManager.getEditor().putString("splashJsonText", splashJsonText).commit();
                                            for (ConfigResult.ClientSplashItem item : splashItemList) {
                                                // A date that fails to parse throws out of this
                                                // consumer; RxJava then routes it to
                                                // showErrorAndAllowQuit, and processUpgrade is not
                                                // reached.
                                                Date startTime = DateUtils.parseDate(item.getStartTimeText(), "yyyy-MM-dd HH:mm:ss");
                                                Date endTime = DateUtils.parseDate(item.getEndTimeText(), "yyyy-MM-dd HH:mm:ss");
                                                long startTimeMillis = startTime.getTime();
                                                long endTimeMillis = endTime.getTime();
                                                if (currentTimeMillis >= startTimeMillis && currentTimeMillis < endTimeMillis) {
                                                    // showImg false only fetches the live image into
                                                    // Glide's cache for the next launch; nothing on
                                                    // screen changes now.
                                                    new GetImageCacheAsyncTask(activity, false).execute(item.getImgUrl());
                                                }
                                            }
                                        }
                                        ClientUpgradeStruct upgradeStruct = clientUpgradeResult.getClientUpgradeStruct();
                                        // Handled after the config block, so the tab list is
                                        // already updated before any path reaches MainActivity.
                                        processUpgrade(upgradeStruct);
                                    }
                                }, showErrorAndAllowQuit);
                    }
                }, showErrorAndAllowQuit);
    }

    /**
     * 处理升级
     */
    private void processUpgrade(ClientUpgradeStruct clientUpgradeStruct) {
        final Activity activity = this.activity;
        String title = clientUpgradeStruct.getUpgradeTitle();
        String content = clientUpgradeStruct.getUpgradeDesc();
        final String resourceUrl = clientUpgradeStruct.getUpgradeUrl();
        short strategy = clientUpgradeStruct.getUpgradeStrategy();
        // Any strategy value other than suggest or force goes straight to sign-in or the main
        // screen without a dialog.
        switch (strategy) {
            case ClientUpgradeStruct.UPGRADE_STRATEGY_SUGGEST:
                // 推荐升级
                showUpgradeDialog(activity, title, content, resourceUrl, false);
                break;
            case ClientUpgradeStruct.UPGRADE_STRATEGY_FORCE:
                // 强制升级
                showUpgradeDialog(activity, title, content, resourceUrl, true);
                break;
            default:
                registerUserOrJumpToMain();
        }
    }

    /**
     * A game product signs the device in first, and that sign-in jumps; others jump at once.
     */
    private void registerUserOrJumpToMain() {
        // For the game product the jump happens in processDeviceId's login callback, after the
        // permission grant, instead of here.
        if (needRegisterUser()) {
            doRegisteUser(activity);
        } else {
            jumpToMainActivity();
        }
    }

    private void doRegisteUser(Activity activity) {
        String permission = Manifest.permission.READ_PHONE_STATE;
        int permissionState = ContextCompat.checkSelfPermission(activity, permission);
        if (permissionState == PackageManager.PERMISSION_GRANTED) {
            processDeviceId();
        } else {
            // Request code 1; the answer arrives in onRequestPermissionsResult, which continues
            // with processDeviceId or finishes.
            ActivityCompat.requestPermissions(activity, new String[]{permission}, 1);
        }
    }

    private void showUpgradeDialog(final Activity activity, String title, String content, final String resourceUrl, boolean compulsive) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        if (StringUtils.isNotBlank(title)) {
            builder.setTitle(title);
        }
        if (StringUtils.isNotBlank(content)) {
            builder.setMessage(content);
        }
        // Not cancelable, so back and outside touches cannot dismiss it; in the forced case only
        // the download button remains.
        builder.setCancelable(false);
        builder.setPositiveButton("下载", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Opens the upgrade URL in whatever app handles ACTION_VIEW and closes the splash,
                // so the launch does not continue to sign-in or the main screen.
                Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse(resourceUrl));
                activity.startActivity(it);
                SplashActivity.this.finish();
            }
        });
        if (!compulsive) {
            builder.setNegativeButton("忽略", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
					// Ignoring resumes the normal path exactly as if no upgrade had been offered.
					registerUserOrJumpToMain();
                }
            });
        }
        AlertDialog alertDialog = builder.create();
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            public void onShow(DialogInterface dialog) {
                Log.e(getTagName(), "对话框显示了");
            }
        });
        alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                Log.e(getTagName(), "对话框消失了");
            }
        });
        alertDialog.show();
    }

    void jumpToMainActivity() {
		// The game product stores startMode 2 and builds jump JSON with tp "fs", so jumpActivity
		// opens MainActivity with needJump and this URL; the channel is appended as is, so a null
		// channel becomes the text "null".
		if ("app_game".equals(productType)) {
			String chn = ConfigManager.getInstance().getConfig().getAccessInfoStruct().getClientChn();
			StorageManager.getEditor().putInt("startMode", 2).commit();
			String url = "http://w.game-portal.example/play/game/quickstart/ac0f51ce5d76e0c86c71a6b79860a270?ex1758=1&chn=" + chn + "&";
			String json = "{\"url\":\"" + url + "\",\"tp\":\"fs\",\"index\":0,\"title\":\"疯狂动物雨\"}";
			jumpActivity(json);
		} else {
			// Other products open MainActivity without any jump extras and close the splash.
			startActivity(MainActivity.class);
			finish();
		}
    }

    /**
     * Parses the JSON as PushContent: tp "full" opens ItemPageActivity with the title, "fs" opens
     * MainActivity flagged needJump, and any other tp opens MainActivity at the given tab index;
     * each of these carries the url. A null parse result or null url falls back to a plain
     * MainActivity.
     */
    private void jumpActivity(String jumpJson) {
        String title = null;
        Intent intent = null;
        if (jumpJson != null && jumpJson.trim().length() > 0) {
            PushContent pushContent = JsonUtil.gson.fromJson(jumpJson, PushContent.class);
            if (pushContent == null) {
                // wrong json format
            } else {
                String url = pushContent.getUrl();
                if (url == null) {
                    // url cannot be null
                } else {
                    title = pushContent.getTitle();
                    String tp = pushContent.getTp();
                    if (StringUtils.equalsIgnoreCase(tp, "full")) {
                        // full-screen
                        intent = new Intent(this, ItemPageActivity.class);
                        intent.putExtra("title", title);
                    } else if (StringUtils.equalsIgnoreCase(tp, "fs")) {
                        // fullscreen
						intent = new Intent(this, MainActivity.class);
						intent.putExtra("needJump", true);
                    } else {
                        int index = pushContent.getIndex();
                        intent = new Intent(this, MainActivity.class);
                        intent.putExtra("index", index);
                    }
                    intent.putExtra("url", url);
                }
            }
        }
        if (intent == null) {
            intent = new Intent(this, MainActivity.class);
        }
        // NEW_TASK with CLEAR_TASK empties the current task first, so back from the target cannot
        // return to this splash.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // 标识主动跳转
        enterForJump = true;
        startActivity(intent);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //监听键盘事件
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed();
        }
        // Back is routed to onBackPressed, which acts only once backPressedQuit is set; false
        // reports every key, back included, as not consumed.
        return false;
    }

    @Override
    public void onBackPressed() {
        if (backPressedQuit) {
            finish();
            System.exit(0);
        }
    }


    /**
     * Downloads one image URL through Glide's cache. With showImg true the result is shown on
     * splashBg; with false the task only fills the cache for a later launch.
     */
    private class GetImageCacheAsyncTask extends AsyncTask<String, Void, File> {
        private final Context context;
        private boolean showImg;
        private String imgUrl;

        public GetImageCacheAsyncTask(Context context, boolean showImg) {
            this.context = context;
            this.showImg = showImg;
        }

        private boolean isValid(String url) {
            // Only URLs starting with "http" in any case, https included, are fetched; anything
            // else yields null without a network call.
            return StringUtils.startsWithIgnoreCase(url, "http");
        }

        @Override
        protected File doInBackground(String... params) {
            imgUrl = params[0];
            if (isValid(imgUrl)) {
                try {
                    // Integer.MIN_VALUE is Glide's original-size marker, so the file is cached
                    // unscaled; get() blocks until done, which is why this runs in doInBackground.
                    return Glide.with(context).load(imgUrl).downloadOnly(Integer.MIN_VALUE, Integer.MIN_VALUE).get();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(File file) {
            // A failed or skipped download falls back to the bundled image only when this task is
            // meant to display.
            if (file == null) {
                if (showImg)
                    splashBg.setImageResource(R.drawable.splash_bg);
                if (isValid(imgUrl)) {
                    Glide.with(activity).load(imgUrl);
                }
                return;
            }
            // 显示图片数据
            if (showImg) {
                String filePath = file.getPath();
                Log.e("path", filePath);
                // decodeFile returns null for a file it cannot decode, and setImageBitmap(null)
                // then leaves the view with no image.
                Bitmap bitmap = BitmapFactory.decodeFile(filePath);
                splashBg.setImageBitmap(bitmap);
            }
        }
    }

    public static void test(){

    }

}
