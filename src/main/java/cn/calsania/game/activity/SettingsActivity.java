/*
 * Settings screen whose rows all feed one click switch. The rows clear WebView caches, check for
 * an upgrade, open the terms, privacy and feedback pages in ItemPageActivity, show AboutActivity,
 * log out or close the screen. A slider mirrors and writes the HTTPS flag held by ConfigManager.
 * The logout row appears only for a logged-in user with a non-blank token. The upgrade check is an
 * RxJava request whose result picks between a dialog and a toast, and its Disposable is kept so
 * onDestroy can cancel it.
 */
package cn.calsania.game.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.calsania.common.manager.ConfigManager;
import cn.calsania.common.manager.ContextManager;
import cn.calsania.common.manager.TokenManager;
import cn.calsania.common.model.request.CheckUpgradeRequestStruct;
import cn.calsania.common.model.result.ClientUpgradeResult;
import cn.calsania.common.model.struct.ClientUpgradeStruct;
import cn.calsania.common.network.NetworkManager;
import cn.calsania.common.network.exception.CustomException;
import cn.calsania.common.network.provider.SchedulerProvider;
import cn.calsania.common.network.response.ResponseTransformer;
import cn.calsania.common.util.CookieUtil;
import cn.calsania.common.util.JsonUtil;
import cn.calsania.common.util.UiUtil;
import cn.calsania.common.view.LoadingDailog;
import cn.calsania.common.view.SlideButton;
import cn.calsania.game.R;

import com.umeng.analytics.MobclickAgent;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import org.apache.commons.lang3.StringUtils;

/**
 * @Title: SettingsActivity
 * @Description: 设置页面
 */

public class SettingsActivity extends AbstractHlmyBaseActivity implements View.OnClickListener {
    /**
     * Request built with the STRATEGY_REAL strategy and shared by all instances.
     */
    private static final CheckUpgradeRequestStruct checkUpgradeRequest =
            new CheckUpgradeRequestStruct(CheckUpgradeRequestStruct.STRATEGY_REAL);
    /**
     * Serialized once when the class loads, so each upgrade check reuses the same JSON instead of
     * converting again.
     */
    private static final String checkUpgradeRequestJsonStr = JsonUtil.gson.toJson(checkUpgradeRequest);

    /**
     * Built in initView; shown when an upgrade check starts and dismissed on both success and
     * failure.
     */
    private LoadingDailog loadingDialog;
    private SlideButton securitySlideBtn;

    private RelativeLayout itemCache = null;
    private RelativeLayout itemLogout = null;
    private RelativeLayout itemCheckUpgrade = null;
    private RelativeLayout itemTerms = null;
    private RelativeLayout itemPrivacy = null;
    private RelativeLayout itemAbout = null;
    private RelativeLayout itemFeedback = null;
    private TextView itemVersion = null;
    /**
     * Looked up with the same id as itemLogout, so both fields hold the same row.
     */
    private View logoutView;
    /**
     * Latest upgrade subscription; a newer check overwrites it, and onDestroy disposes whichever
     * one is stored.
     */
    private Disposable upgradeDisposable;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init(savedInstanceState);
    }

    @Override
    public void initView(final Bundle savedInstanceState) {
        setContentView(R.layout.activity_settings);
        securitySlideBtn = findViewById(R.id.settings_security_slider);
        itemCache = findViewById(R.id.settings_item_cache);
        itemLogout = findViewById(R.id.settings_item_logout);
        itemCheckUpgrade = findViewById(R.id.settings_item_upgrade);
        itemTerms = findViewById(R.id.settings_item_terms);
        itemPrivacy = findViewById(R.id.settings_item_privacy);
        itemAbout = findViewById(R.id.settings_item_about);
        itemFeedback = findViewById(R.id.settings_item_feedback);

        itemVersion = findViewById(R.id.setting_version_name);
        // The version text is read from ConfigManager's access info each time the screen opens.
        itemVersion.setText(String.format("当前版本V%s", ConfigManager.getInstance().getConfig().getAccessInfoStruct().getClientVersionName()));

        logoutView = findViewById(R.id.settings_item_logout);
        boolean httpsEnable = ConfigManager.getInstance().isHttpsEnable();
        // The slider starts from the stored HTTPS flag, so it reflects the current setting before
        // any change.
        securitySlideBtn.setCheckState(httpsEnable);

        // Cancelable by back and by touching outside, so the user can hide it while a check is
        // still running.
        loadingDialog = new LoadingDailog.Builder(this)
                .setMessage("加载中...")
                .setCancelable(true)
                .setCancelOutside(true)
                .create();
    }

    @Override
    protected void initData(final Bundle savedInstanceState) {
        String token = TokenManager.getToken();
        boolean isLogined = TokenManager.isLogined();
        // Both conditions must hold: a blank token hides the row even if isLogined reports true.
        if (StringUtils.isNotBlank(token) && isLogined) {
            logoutView.setVisibility(View.VISIBLE);
        } else {
            logoutView.setVisibility(View.GONE);
        }
    }

    @Override
    public void initEvent(final Bundle savedInstanceState) {
        itemCheckUpgrade.setOnClickListener(this);
        itemTerms.setOnClickListener(this);
        itemPrivacy.setOnClickListener(this);
        itemAbout.setOnClickListener(this);
        itemFeedback.setOnClickListener(this);
        itemCache.setOnClickListener(this);
        itemLogout.setOnClickListener(this);
        // These three header views share one close action in onClick.
        findViewById(R.id.setting_header_back).setOnClickListener(this);
        findViewById(R.id.setting_header_backbutton).setOnClickListener(this);
        findViewById(R.id.settings_header_logo).setOnClickListener(this);

        securitySlideBtn.setOnChangedListener(new SlideButton.OnChangedListener() {
            @Override
            public void onChanged(boolean checkState) {
                MobclickAgent.onEvent(activity, "SettingsPage_security", "安全访问");

                // Each toggle writes straight to ConfigManager; nothing extra is saved when
                // leaving the screen.
                ConfigManager.getInstance().setHttpsEnable(checkState);
            }
        });
    }

    @Override
    public void onClick(final View view) {
        switch (view.getId()) {
            case R.id.settings_item_cache:
                MobclickAgent.onEvent(activity, "SettingsPage_clearCache", "清除缓存");
                // Nothing is cleared until the positive button is pressed; the negative button
                // only closes the dialog.
                new AlertDialog.Builder(activity)
                        .setTitle("清除缓存")
                        .setMessage("确定要清除缓存吗？")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // A broadcast asks receivers to clear their caches, then the two
                                // WebView database files are removed; deleteDatabase just returns
                                // false for a file that does not exist.
                                Intent intent = new Intent("wx1758.cleancache");
                                activity.sendBroadcast(intent);
                                activity.deleteDatabase("webview.db");
                                activity.deleteDatabase("webviewCache.db");
                                Toast.makeText(activity, "清除缓存成功", Toast.LENGTH_SHORT).show();
                                dialog.dismiss();
                            }
                        })
                        .setNegativeButton("放弃", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).show();
                break;
            case R.id.settings_item_upgrade:
                MobclickAgent.onEvent(activity, "SettingsPage_update", "检查更新");
                // Without a connection only a toast appears; the loading dialog and the request
                // are skipped.
                if (!NetworkManager.isNetworkConnected()) {
                    UiUtil.toast("网络无连接，请检查网络...", Toast.LENGTH_SHORT);
                    break;
                }

                loadingDialog.show();
                // The request goes out with a method name and the shared JSON body. handleResult
                // turns the raw response into the result or an error, and applySchedulers chooses
                // the threads for the callbacks.
                upgradeDisposable = NetworkManager.getApiRequest().checkUpgrade("system.checkUpgrade", checkUpgradeRequestJsonStr)
                        .compose(ResponseTransformer.<ClientUpgradeResult> handleResult())
                        .compose(SchedulerProvider.<ClientUpgradeResult> getInstance().applySchedulers())
                        .subscribe(new Consumer<ClientUpgradeResult>() {
                            @Override
                            public void accept(ClientUpgradeResult clientUpgradeResult) throws Exception {
                                // Suggest and force both open the download dialog and differ only
                                // in the last argument; any other strategy value means no upgrade
                                // and shows a toast.
                                short upgradeStrategy = clientUpgradeResult.getClientUpgradeStruct().getUpgradeStrategy();
                                switch (upgradeStrategy) {
                                    case ClientUpgradeStruct.UPGRADE_STRATEGY_SUGGEST:
                                        showUpgradeDialog(clientUpgradeResult.getClientUpgradeStruct().getUpgradeTitle(),
                                                clientUpgradeResult.getClientUpgradeStruct().getUpgradeDesc(),
                                                clientUpgradeResult.getClientUpgradeStruct().getUpgradeUrl(), false);
                                        break;
                                    case ClientUpgradeStruct.UPGRADE_STRATEGY_FORCE:
                                        showUpgradeDialog(clientUpgradeResult.getClientUpgradeStruct().getUpgradeTitle(),
                                                clientUpgradeResult.getClientUpgradeStruct().getUpgradeDesc(),
                                                clientUpgradeResult.getClientUpgradeStruct().getUpgradeUrl(), true);
                                        break;
                                    default:
                                        UiUtil.toast("当前已是最新版本！", Toast.LENGTH_SHORT);
                                        break;
                                }
                                // Dismissed after the dialog or toast is shown, so the loading
                                // indicator covers the whole check.
                                loadingDialog.dismiss();
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                // Failures go to CustomException first; then the loading dialog
                                // closes and a generic toast appears.
                                CustomException.handleException(throwable);
                                loadingDialog.dismiss();
                                UiUtil.toast("系统异常，请稍后再试!", Toast.LENGTH_LONG);
                            }
                        });
                break;
            case R.id.settings_item_terms:
                MobclickAgent.onEvent(activity, "SettingsPage_terms", "用户协议");
                // Terms, privacy and feedback differ only in the string resource used for the url
                // and in the title extra.
                Intent intent = new Intent(this, ItemPageActivity.class);
                intent.putExtra("url", getResources().getString(R.string.url_terms));
                intent.putExtra("title","用户协议");
                startActivity(intent);
                break;
            case R.id.settings_item_privacy:
                MobclickAgent.onEvent(activity, "SettingsPage_privacy", "隐私政策");
                Intent intentP = new Intent(this, ItemPageActivity.class);
                intentP.putExtra("url", getResources().getString(R.string.url_privacy));
                intentP.putExtra("title","隐私政策");
                startActivity(intentP);
                break;

            case R.id.settings_item_about:
                MobclickAgent.onEvent(activity, "SettingsPage_about", "关于我们");
                Intent intentA = new Intent(activity, AboutActivity.class);
                startActivity(intentA);
                break;
            case R.id.settings_item_feedback:
                MobclickAgent.onEvent(activity, "SettingsPage_feedback", "意见反馈");
                Intent intentF = new Intent(this, ItemPageActivity.class);
                intentF.putExtra("url", getResources().getString(R.string.feedback_url));
                intentF.putExtra("title","意见反馈");
                startActivity(intentF);
                break;
            case R.id.settings_item_logout:
                MobclickAgent.onEvent(activity, "SettingsPage_logout", "注销");
                // Cookies and token are cleared first. Then a broadcast carrying "broadcast" code
                // 101 goes out through the context from ContextManager, before the row is hidden
                // and the screen closes.
                CookieUtil.clearAllCookie();
                TokenManager.clearToken();
                Intent logoutIntent = new Intent("cn.calsania.vgame.broadcast");
                logoutIntent.putExtra("broadcast", 101);
                ContextManager.getInstance().getContext().sendBroadcast(logoutIntent);
                Toast.makeText(activity, "注销成功", Toast.LENGTH_SHORT).show();
                itemLogout.setVisibility(View.GONE);

                finish();
                break;
            case R.id.setting_header_back:
            case R.id.setting_header_backbutton:
            case R.id.settings_header_logo:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The field is null if no check ran. Disposing stops a pending request from running its
        // callbacks after the screen is gone.
        if (upgradeDisposable != null) {
            upgradeDisposable.dispose();
        }
    }

    /**
     * cancelable is true only for forced upgrades, and when true the ignore button is left out.
     * Back and outside touches can never cancel the dialog itself, so a forced upgrade can only be
     * left through the download button.
     */
    private void showUpgradeDialog(String title, String subTitle, final String resourceUrl, boolean cancelable) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        // A blank title or message is skipped, so the dialog may show only its buttons.
        if (StringUtils.isNotBlank(title)) {
            builder.setTitle(title);
        }
        if (StringUtils.isNotBlank(subTitle)) {
            builder.setMessage(subTitle);
        }
        builder.setCancelable(false);
        builder.setPositiveButton("下载", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

                // The dialog is dismissed first, then the url opens with ACTION_VIEW, and the
                // system picks the app that handles it.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(resourceUrl));
                activity.startActivity(intent);
            }
        });
        if (!cancelable) {
            builder.setNegativeButton("忽略", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
        }

        AlertDialog dialog = builder.create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {

            }
        });
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {

            }
        });
        dialog.show();
    }
}
