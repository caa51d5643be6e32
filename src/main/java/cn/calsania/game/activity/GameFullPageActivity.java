/*
 * Hosts a full-screen web game in a WebView with a draggable native floating button that opens a
 * panel of actions: refresh, quit, share and add a desktop shortcut. initView inflates the layout
 * and finds the views. initData then wires the drag-and-tap listener, registers a broadcast
 * receiver and loads the "url" extra. Panel taps and broadcasts both lead into
 * panelOperateListener, which reads share or shortcut JSON from the webview and hands it to the
 * QQ, WeChat or desktop-icon helpers. The shared fields showNativePanelAssist, handler and
 * runnable decide whether the native button reappears three seconds after a page load on devices
 * where supporH5Panel is true.
 */
package cn.calsania.game.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.Toast;

import cn.calsania.common.manager.StorageManager;
import cn.calsania.common.network.NetworkManager;
import cn.calsania.common.network.provider.SchedulerProvider;
import cn.calsania.common.util.DesktopIconUtil;
import cn.calsania.common.util.DialogUtils;
import cn.calsania.common.util.DipUtil;
import cn.calsania.common.util.EquipmentUtil;
import cn.calsania.common.util.QQShareUtil;
import cn.calsania.common.util.QQShareUtil.Share2QQEntity;
import cn.calsania.common.util.SdkUtil;
import cn.calsania.common.util.UiUtil;
import cn.calsania.common.view.GamePanelOperateListener;
import cn.calsania.common.view.PanelGameWindow;
import cn.calsania.common.view.SharePanelView;
import cn.calsania.game.R;

import com.umeng.analytics.MobclickAgent;

import io.reactivex.functions.Consumer;

import okhttp3.ResponseBody;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

public class GameFullPageActivity extends AbstractHlmyBaseWebviewActivity {
	/**
	 * Message codes for handler: the mask code hides gameMaskView, and the panel code makes the
	 * floating button visible.
	 */
	private static final int HANDLER_MESSAGE_FLAG_MASK = 1;
	private static final int HANDLER_MESSAGE_FLAG_SHOW_NATIVE_PANEL = 2;

	private String url;

	private View floatPanelView;

	private PanelGameWindow panelWindow;
	private View gameMaskView;

	/**
	 * Last raw touch position in screen pixels; each ACTION_MOVE shifts the button by the
	 * difference from these values, then overwrites them.
	 */
	public int lastX;
	public int lastY;
	/**
	 * Sizes start at zero and are captured on the first touch, when layout has already given the
	 * views real dimensions.
	 */
	public int viewWidth;
	public int viewHeight;
	public int webViewWidht;
	public int webViewHeight;
	public int startMode = 2;

	/**
	 * Raw positions of the latest event; the down positions are kept apart so ACTION_UP can tell a
	 * tap from a drag.
	 */
	public float xInScreen;
	public float yInScreen;
	private float xDownInScreen;
	private float yDownInScreen;
	public float xInView;
	public float yInView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.init(savedInstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Records the url of the most recently resumed game page; hlmyReceiver forwards a
		// share-success broadcast only when this stored value matches its own url.
		StorageManager.getEditor().putString("weixin_share_current_url", url).commit();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Closes the panel popup when the activity leaves the screen; any error from dismissing is
		// logged and ignored.
		try {
			if (panelWindow != null) {
				panelWindow.dismiss();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		// Clears the clients and child views before destroy, then drops the reference so the null
		// checks elsewhere skip the webview.
		if (webview != null) {
			webview.setWebChromeClient(null);
			webview.setWebViewClient(null);
			webview.removeAllViews();
			webview.destroy();
		}
		webview = null;
		System.gc();

		try {
			if (panelWindow != null) {
				panelWindow.dismiss();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		MobclickAgent.onEvent(activity, "PayGamePage_end", "游戏页结束时间");
		
		// unregisterReceiver throws if the receiver was never registered, for example when
		// initData did not run, so that failure is caught.
		try {
			unregisterReceiver(hlmyReceiver);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		super.onDestroy();
	}

	@Override
	protected void initView(Bundle savedInstanceState) {
		MobclickAgent.onEvent(activity, "PayGamePage_start", "游戏页开始时间");

		// The fullscreen flag is set before setContentView so the layout is measured without the
		// status bar.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_full_page);
		webview = findViewById(R.id.webview_fullpage);
		floatPanelView = findViewById(R.id.panel_float_window);
		gameMaskView = findViewById(R.id.gameMaskView);
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		// When supporH5Panel is true the native button starts hidden; the display broadcast or the
		// delayed runnable can show it later.
		if (supporH5Panel()) {
			floatPanelView.setVisibility(View.GONE);
		} else {
			floatPanelView.setVisibility(View.VISIBLE);
		}

		floatPanelView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Each size is read once, only while its stored value is still zero or negative.
				if (viewWidth <= 0) {
					viewWidth = v.getWidth();
				}
				if (viewHeight <= 0) {
					viewHeight = v.getHeight();
				}
				if (webViewWidht <= 0 && webview != null) {
					webViewWidht = webview.getWidth();
				}
				if (webViewHeight <= 0 && webview != null) {
					webViewHeight = webview.getHeight();
				}

				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					xInView = event.getX();
					yInView = event.getY();
					xDownInScreen = event.getRawX();
					yDownInScreen = event.getRawY();
					xInScreen = event.getRawX();
					yInScreen = event.getRawY();
					lastX = (int) event.getRawX();
					lastY = (int) event.getRawY();
					break;
				case MotionEvent.ACTION_MOVE:
					xInScreen = event.getRawX();
					yInScreen = event.getRawY();
					int moveX = (int) event.getRawX() - lastX;
					int moveY = (int) event.getRawY() - lastY;
					lastX = (int) event.getRawX();
					lastY = (int) event.getRawY();
					// All four edges shift by the same delta. Example: left 100 and raw x moving
					// from 300 to 320 gives moveX 20 and newLeft 120.
					int newLeft = v.getLeft() + moveX;
					int newTop = v.getTop() + moveY;
					int newRight = v.getRight() + moveX;
					int newBottom = v.getBottom() + moveY;

					// 悬浮按钮的任一边超出 webview 范围时不移动
					if (webview != null && webViewWidht > 0 && webViewHeight > 0) {
						// The bounds check applies only after the webview size is known. lastX and
						// lastY are already updated, so a rejected step is dropped rather than
						// added to the next move.
						if (newLeft < 0 || newLeft >= webview.getWidth() || newTop < 0
								|| newTop >= webview.getHeight() || newRight >= webview.getWidth()
								|| newBottom >= webview.getHeight()) {
							break;
						}
					}
					v.layout(newLeft, newTop, newRight, newBottom);

					break;

				case MotionEvent.ACTION_UP:
					float xDistance = Math.abs(xDownInScreen - xInScreen);
					float yDistance = Math.abs(yDownInScreen - yInScreen);
					// A gesture counts as a tap when both axes moved under 10 px. Example: down at
					// (200,300) and last at (205,308) gives distances 5 and 8, so the panel opens.
					if (xDistance < 10 && yDistance < 10) {
						int centerX = (int) xInScreen;
						int centerY = (int) yInScreen;
						if (centerX != 0 && centerY != 0) {
							centerX = centerX - 45;
							centerY = centerY - 45;
						}

						// Shows the opened icon while the panel is up; onDismiss restores the
						// closed icon.
						if (floatPanelView != null) {
							floatPanelView.setBackgroundDrawable(
									getResources().getDrawable(R.drawable.panel_float_opened));
						}

						// Builds a panel 200 dp wide. Any earlier panel is dismissed first, so
						// panelWindow refers to only one window, and failures from show are
						// swallowed.
						PanelGameWindow panelGameWindow = new PanelGameWindow(activity,
								DipUtil.calcFromDip(activity, 200),
								LayoutParams.WRAP_CONTENT, panelOperateListener);
						try {
							if (panelWindow != null) {
								panelWindow.dismiss();
							}
							panelWindow = panelGameWindow;
							panelGameWindow.show(v, webViewWidht, webViewHeight);
						} catch (Exception ex) {
						}
					}
				}
				// Consuming every event keeps the whole gesture, including MOVE and UP, coming to
				// this listener.
				return true;
			}
		});

		IntentFilter filter = new IntentFilter();
		filter.addAction("weixin.share.success");
		filter.addAction("hlmy.android.native.panelAssistant.display");
		filter.addAction("hlmy.game.webview.load");
		filter.addAction("hlmy.game.panelAssistant.action.share");

		// panel operate state action
		filter.addAction("hlmy.game.panelAssistant.action.quit");
		filter.addAction("hlmy.game.panelAssistant.action.refresh");
		filter.addAction("hlmy.game.panelAssistant.action.addshortcut");
		filter.addAction("hlmy.share.panel.toWxFriend");
		filter.addAction("hlmy.share.panel.toWxTimeline");
		filter.addAction("hlmy.share.panel.toQQFriend");
		filter.addAction("hlmy.share.panel.toQQZone");
		// From API 33 the receiver is registered as not exported, so broadcasts from other apps do
		// not reach it.
		if (Build.VERSION.SDK_INT >= 33) {
			registerReceiver(hlmyReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(hlmyReceiver, filter);
		}

		// The url is also used by refresh, as the QQ target URL and for share-success matching.
		url = getIntent().getStringExtra("url");
		webview.loadUrl(url);
	}

	/**
	 * True on system SDK 21 and above; it decides whether the native button waits for the page
	 * before it shows.
	 */
	public static boolean supporH5Panel() {
		return EquipmentUtil.getSystemSdkVersionCode() >= 21;
	}

	/**
	 * Dispatches each registered action either to a panelOperateListener method or to a change in
	 * the floating button's visibility.
	 */
	private BroadcastReceiver hlmyReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (webview != null && "weixin.share.success".equals(intent.getAction())) {
				// 当前界面显示, 方可回调
				String shareUrl = StorageManager.getSharedPreferences()
						.getString("weixin_share_current_url", "");
				if (shareUrl.equals(url)) {
					// QQ / QQ空间分享回调
					String sendType = intent.getStringExtra("send_type");
					// A send_type longer than one character means a QQ result: "qq" reports
					// shareqq, and any other value reports shareqzone. Without one, the stored
					// weixin_share_type decides, defaulting to timeline, and an unknown type calls
					// nothing.
					if (null != sendType && sendType.length() > 1) {
						if ("qq".equals(sendType)) {
							webview.loadUrl("javascript: if(clientSuccessInfo!=undefined) clientSuccessInfo('shareqq');");
						} else {
							webview.loadUrl("javascript: if(clientSuccessInfo!=undefined) clientSuccessInfo('shareqzone');");
						}

					} else {
						String type = StorageManager.getSharedPreferences()
								.getString("weixin_share_type", "menu:share:timeline");
						if ("menu:share:timeline".equals(type)) {
							webview.loadUrl("javascript: if(clientSuccessInfo!=undefined) clientSuccessInfo('shareTimeline');");
						} else if ("menu:share:appmessage".equals(type)) {
							webview.loadUrl("javascript: if(clientSuccessInfo!=undefined) clientSuccessInfo('sendAppMessage');");
						}
					}
				}
			} else if ("hlmy.game.panelAssistant.action.quit".equals(intent.getAction())) {
				panelOperateListener.onQuitOnclick();
			} else if ("hlmy.game.panelAssistant.action.refresh".equals(intent.getAction())) {
				panelOperateListener.onRefreshOnclick();
			} else if ("hlmy.game.panelAssistant.action.share".equals(intent.getAction())) {
				new SharePanelView(context, null).show(gameMaskView);
			} else if ("hlmy.game.panelAssistant.action.addshortcut".equals(intent.getAction())) {
				panelOperateListener.onAddShortcutOnclick();
			} else if ("hlmy.share.panel.toWxFriend".equals(intent.getAction())) {
				panelOperateListener.onShareOnclick(GamePanelOperateListener.SHARE_TYPE_FRIEND);
			} else if ("hlmy.share.panel.toWxTimeline".equals(intent.getAction())) {
				panelOperateListener.onShareOnclick(GamePanelOperateListener.SHARE_TYPE_TIMELINE);
			} else if ("hlmy.share.panel.toQQFriend".equals(intent.getAction())) {
				panelOperateListener.onShareOnclick(GamePanelOperateListener.SHARE_TYPE_QQ);
			} else if ("hlmy.share.panel.toQQZone".equals(intent.getAction())) {
				panelOperateListener.onShareOnclick(GamePanelOperateListener.SHARE_TYPE_QZONE);
			} else if ("hlmy.android.native.panelAssistant.display".equals(intent.getAction())) {
				// The extra defaults to true and is stored as 1 or 0, which overrides the
				// undecided value -1 set on each page load.
				boolean showPanelAssist = intent.getBooleanExtra("hlmy.android.native.panelAssistant.display", true);
				showNativePanelAssist = showPanelAssist ? 1 : 0;
				if (showNativePanelAssist == 1) {
					floatPanelView.setVisibility(View.VISIBLE);
				} else {
					floatPanelView.setVisibility(View.GONE);
				}
			} else if ("hlmy.game.webview.load".equals(intent.getAction())) {
				// Each page load resets the decision and replaces any pending runnable. Example:
				// if display=false arrives within 3000 ms, the value becomes 0 and the button
				// stays hidden; if no broadcast comes, it is still -1 and the button is shown.
				showNativePanelAssist = -1;
				if (supporH5Panel()) {
					floatPanelView.setVisibility(View.GONE);
					if (runnable != null) {
						handler.removeCallbacks(runnable);
					}
					runnable = new Runnable() {
						@Override
						public void run() {
							if (showNativePanelAssist != 0) {
								handler.obtainMessage(HANDLER_MESSAGE_FLAG_SHOW_NATIVE_PANEL)
										.sendToTarget();
							}
						}
					};
					handler.postDelayed(runnable, 3000);
				} else {
					floatPanelView.setVisibility(View.VISIBLE);
				}
			}
		}
	};

	/**
	 * Implements the panel actions. The receiver calls the same methods, so panel taps and
	 * broadcasts share one path.
	 */
	private GamePanelOperateListener panelOperateListener = new GamePanelOperateListener() {

		@Override
		public void onRefreshOnclick() {
			webview.loadUrl(url);
		}

		@Override
		public void onQuitOnclick() {
			DialogUtils.createConfirmDialog(activity, "提示",
					"确定要离开游戏吗？",
					"确定", "取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							finish();
						}
					}, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}, -1).show();
		}

		@Override
		public void onBackOnclick() {
		}

		@Override
		public void onShareOnclick(int shareType) {
			// For QQ and QQ zone the entity is built first; a null entity means an error toast was
			// already shown. The stored type is what the share-success branch reads when the
			// result broadcast carries no send_type.
			if (shareType == SHARE_TYPE_QQ || shareType == SHARE_TYPE_QZONE) {
				// 分享到QQ
				QQShareUtil util = new QQShareUtil(activity);
				Share2QQEntity postEntity = startShareToQQ(shareType);
				if (postEntity == null) {
					return;
				}
				UiUtil.toast("准备分享中,请稍后...", Toast.LENGTH_SHORT);
				if (shareType == SHARE_TYPE_QQ) {
					StorageManager.getEditor()
							.putString("weixin_share_type", "menu:share:appmessage").commit();
					util.shareToQq(postEntity);
				} else {
					StorageManager.getEditor()
							.putString("weixin_share_type", "menu:share:timeline").commit();
					util.shareToQzone(postEntity);
				}
			} else if (shareType == SHARE_TYPE_TIMELINE) {
				StorageManager.getEditor()
						.putString("weixin_share_type", "menu:share:timeline").commit();
				UiUtil.toast("准备分享中,请稍后...", Toast.LENGTH_SHORT);
				startShareToWx(shareType);
			} else {
				StorageManager.getEditor()
						.putString("weixin_share_type", "menu:share:appmessage").commit();
				UiUtil.toast("准备分享中,请稍后...", Toast.LENGTH_SHORT);
				startShareToWx(shareType);
			}
		}

		// Returns null when the share JSON is blank or fails to parse, after showing a failure
		// toast.
		public QQShareUtil.Share2QQEntity startShareToQQ(int shareType) {
			Share2QQEntity postEntity = null;
			String jsons = null;
			// The timeline type selects the timeline JSON. Any other type, including QQ and QQ zone
			// passed from onShareOnclick, selects the app-message JSON.
			if (shareType == SHARE_TYPE_TIMELINE) {
				jsons = webview.getWeixinInterface().getShareWxTimelineJsons();
			} else {
				jsons = webview.getWeixinInterface().getShareWxAppMsgJsons();
			}
			if (StringUtils.isBlank(jsons)) {
				Toast.makeText(activity, "分享失败", Toast.LENGTH_SHORT).show();
				return postEntity;
			}
			try {
				JSONObject jsonObject = new JSONObject(jsons);
				final String title = jsonObject.optString("title");
				final String desc = jsonObject.optString("desc");
				final String shareUrl = jsonObject.optString("img_url");
				final String link = jsonObject.optString("link");
				// The img_url key is preferred, and imgUrl is the fallback when it is blank. The
				// QQ target URL is the page's own url, not the JSON link.
				String imgUrl = StringUtils.isBlank(shareUrl)
						? jsonObject.optString("imgUrl")
						: shareUrl;
				postEntity = new Share2QQEntity();
				postEntity.setTitle(title);
				postEntity.setSummary(desc);
				postEntity.setImageUrl(imgUrl);
				postEntity.setTargetUrl(url);
			} catch (Exception ex) {
				ex.printStackTrace();
				Toast.makeText(activity, "分享失败", Toast.LENGTH_SHORT).show();
			}
			return postEntity;
		}

		// Reads the share JSON for the chosen type, downloads the image and passes its bytes with
		// title, desc and link to SdkUtil.shareToWx. A failed download ends without calling the
		// share SDK.
		public void startShareToWx(final int shareType) {
			String jsons = null;
			if (shareType == SHARE_TYPE_TIMELINE) {
				jsons = webview.getWeixinInterface().getShareWxTimelineJsons();
			} else {
				jsons = webview.getWeixinInterface().getShareWxAppMsgJsons();
			}
			if (StringUtils.isBlank(jsons)) {
				Toast.makeText(activity, "分享失败", Toast.LENGTH_SHORT).show();
				return;
			}
			try {
				JSONObject jsonObject = new JSONObject(jsons);
				final String title = jsonObject.optString("title");
				final String desc = jsonObject.optString("desc");
				final String shareUrl = jsonObject.optString("img_url");
				final String link = jsonObject.optString("link");
				String imgUrl = StringUtils.isBlank(shareUrl)
						? jsonObject.optString("imgUrl")
						: shareUrl;
				// applySchedulers is from the network provider; the share call runs in the success
				// consumer once the body's bytes are read.
				NetworkManager.getApiRequest().downloadFile(imgUrl)
						.compose(SchedulerProvider.getInstance().applySchedulers())
						.subscribe(new Consumer<ResponseBody>() {

							@Override
							public void accept(ResponseBody body) throws Exception {
								byte[] bytes = NetworkManager.getBytesFromResponseBody(body);
								SdkUtil.shareToWx(activity, title, desc, bytes, link, shareType);
							}
						}, new Consumer<Throwable>() {

							@Override
							public void accept(Throwable throwable) throws Exception {

							}
						});
			} catch (Exception ex) {
				ex.printStackTrace();
				Toast.makeText(activity, "分享失败", Toast.LENGTH_SHORT).show();
			}
		}

		// --------网页登入添加快捷方式逻辑--------
		public String getSendToDeskIconJsons() {
			return webview.getSendToDeskTopJsons();
		}

		@Override
		public void onAddShortcutOnclick() {
			try {
				String jsons = getSendToDeskIconJsons();
				// Shortcut JSON shorter than five characters, such as "{}", is treated as missing.
				if (jsons == null || jsons.length() < 5) {
					Toast.makeText(activity, "创建图标失败, 请刷新页面后重试!", Toast.LENGTH_SHORT).show();
					return;
				}
				JSONObject jsonObject = new JSONObject(jsons);
				String gameTitle = jsonObject.optString("gameName");
				String gameIcon = jsonObject.optString("imgUrl");
				String gameUrl = jsonObject.optString("gameUrl");
				String tpString = jsonObject.optString("tp");

				// StringUtils.length counts null as 0, so a missing or one-character name is
				// replaced by the default title and a missing game URL is rejected.
				gameTitle = StringUtils.length(gameTitle) < 2 ? "微游戏" : gameTitle;
				if (StringUtils.length(gameUrl) < 5) {
					Toast.makeText(activity, "创建图标失败, 请刷新页面后重试", Toast.LENGTH_SHORT).show();
					return;
				}

				// Icon creation runs on a new thread, so the completion toast appears right after
				// the thread starts, before the thread finishes.
				DesktopIconUtil.DeskIconThread dt = new DesktopIconUtil.DeskIconThread(activity,
						gameIcon, gameTitle, gameUrl, tpString);
				new Thread(dt).start();
				Toast.makeText(activity, "创建图标完成", Toast.LENGTH_SHORT).show();
				MobclickAgent.onEvent(activity, "GamePage_deskicon", "AddDeskIcon");
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		@Override
		public void onDismiss() {
			if (floatPanelView != null) {
				floatPanelView.setBackgroundDrawable(
						getResources().getDrawable(R.drawable.panel_float_closed));
			}
		}
	};

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean ret = false;
		// The back key is handled on key-up and routed through onBackPressed; returning true stops
		// further handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.onBackPressed();
			ret = true;
		} else {
			ret = super.onKeyUp(keyCode, event);
		}
		return ret;
	}

	@Override
	public void onBackPressed() {
		// With no network the page closes at once; otherwise the user confirms through the quit
		// dialog.
		if (!NetworkManager.isNetworkConnected()) {
			finish();
			return;
		}
		panelOperateListener.onQuitOnclick();
	}

	/**
	 * The handler is created while the activity is constructed, so it uses that thread's looper
	 * and changes view visibility on the UI thread.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == HANDLER_MESSAGE_FLAG_MASK) {
				if (gameMaskView != null) {
					gameMaskView.setVisibility(View.INVISIBLE);
				}
			} else if (msg.what == HANDLER_MESSAGE_FLAG_SHOW_NATIVE_PANEL) {
				floatPanelView.setVisibility(View.VISIBLE);
			}
		}
	};

	@Override
	protected void initEvent(Bundle savedInstanceState) {

	}

	/**
	 * Holds the pending delayed check so the next page-load broadcast can cancel it before
	 * scheduling a new one.
	 */
	private Runnable runnable = null;
	/**
	 * Tri-state: -1 is undecided since the last page load, 1 means show and 0 means hide, as set
	 * by the display broadcast.
	 */
	private int showNativePanelAssist = -1;
}
