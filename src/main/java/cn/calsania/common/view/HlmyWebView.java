/*
 * Sets up a WebView for game pages with seven JavaScript bridges, a custom User-Agent and a
 * channel query parameter. init registers the bridges and the WebView and Chrome clients. The
 * overridden loadUrl rewrites each ordinary URL through populateUrl, refreshes the User-Agent,
 * sends a broadcast and then loads the page with the shared headers. "javascript:" URLs skip all
 * of that and are only loaded with the headers.
 */
package cn.calsania.common.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;

import cn.calsania.common.jsbridge.AuthInterface;
import cn.calsania.common.jsbridge.GalleryInterface;
import cn.calsania.common.jsbridge.PanelAssistantInterface;
import cn.calsania.common.jsbridge.PayInterface;
import cn.calsania.common.jsbridge.SystemInterface;
import cn.calsania.common.jsbridge.UgcInterface;
import cn.calsania.common.jsbridge.WeixinInterface;
import cn.calsania.common.manager.ConfigManager;
import cn.calsania.common.util.UiUtil;
import cn.calsania.common.util.UrlUtil;
import cn.calsania.common.util.UserAgentUtil;

import java.util.Map;

import org.apache.commons.lang3.StringUtils;

@SuppressLint("JavascriptInterface")
public class HlmyWebView extends WebView{
	
	/**
	 * The map is static, so every instance sends the same extra headers on each load.
	 */
	static Map<String, String> requestHeaderMap;
	private final String TAG = "HlmyWebView";
	private WeixinInterface weixinInterface;
	private PayInterface payInterface;
	private Context context = null;
	/**
	 * The WebView's agent is captured here, before loadUrl first replaces it.
	 */
	private String originUserAgent;
	private SystemInterface systemInterface;

	public HlmyWebView(Context context) {
		super(context);
		init(context);
	}

	public HlmyWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public HlmyWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	@Override
	public void loadUrl(String url) {
		// The prefix check ignores case, so JavaScript calls keep the current agent and URL
		// untouched.
		if(!StringUtils.startsWithIgnoreCase(url, "javascript")){
			String userAgent = UserAgentUtil.buildWebviewUserAgent();
			this.getSettings().setUserAgentString(userAgent);
			url = populateUrl(url);
			// The broadcast goes out before each page load, so receivers of this action learn that
			// a page is starting.
			Intent intent = new Intent("hlmy.game.webview.load");
			context.sendBroadcast(intent);
		}
		super.loadUrl(url, requestHeaderMap);
	}
	public static String populateUrl(String url) {
		
		// A blank URL becomes null.
		if(StringUtils.isNotBlank(url)){
			//指定url里的渠道 chn
			url = UrlUtil.removeParameter(url, "chn");
			String chn = ConfigManager.getInstance().getConfig().getAccessInfoStruct().getClientChn();
			url = UrlUtil.addParameter(url, "chn",chn);
		}else{
			url = null;
		}
		
		return url;
		
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void init(Context context) {
		this.context = context;
		// The context must be an Activity, or this cast throws a ClassCastException.
		Activity ctx = (Activity) context;
		weixinInterface = new WeixinInterface(ctx);//微信js接口
		payInterface = new PayInterface(ctx);//支付js接口
		systemInterface = new SystemInterface(ctx);//系统js接口

		final WebSettings webSettings = getSettings();
		webSettings.setDomStorageEnabled(true);//开启DOM缓存
		webSettings.setUseWideViewPort(false); //html里面的viewport设置无效，自适应屏幕分辨率
		webSettings.setBlockNetworkImage(false);
		webSettings.setMediaPlaybackRequiresUserGesture(false);//支持自动播放
		// Mixed-content mode can only be set from Lollipop on; older versions keep their default.
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
			//https页面可加载http图片等内容，不加载http脚本和框架
			webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
		}
		originUserAgent = webSettings.getUserAgentString();

		this.setVerticalScrollBarEnabled(false); // 设置垂直滚动条是否有效
		this.setHorizontalScrollBarEnabled(false); // 设置水平滚动条是否有效

		webSettings.setJavaScriptEnabled(true); // 设置允许支持javascript
		
		// Each second argument is the name of the global object through which page scripts reach
		// the bridge.
		this.addJavascriptInterface(weixinInterface, "weixinBridge");//绑定js接口交互类
		this.addJavascriptInterface(payInterface, "android_tw_pay");//绑定js接口交互类
		
		this.addJavascriptInterface(new GalleryInterface(ctx), "android_tw_imagelistner");
		this.addJavascriptInterface(new AuthInterface(ctx), "android_wxgame_auth");

		this.addJavascriptInterface(systemInterface, "android_tw_system");

        this.addJavascriptInterface(new UgcInterface(ctx), "android_tw_ugc");
		this.addJavascriptInterface(new PanelAssistantInterface(ctx), "android_panelAssistant");//侧拉面板交互

		// 去掉长按HTML选择
		setOnLongClickListener(new OnLongClickListener() {
			
			/**
			 * 将该控件设置后，失去长按响应处理能力
			 */
			@Override
			public boolean onLongClick(View v) {
				// Returning true consumes the long press, so the page gets no text selection.
				return true;
			}
		});

		this.setWebChromeClient(new WebChromeClient());
		this.setWebViewClient(new HlmyWebviewClient(ctx));
	}


	/**
	 * 获取创建桌面图标json
	 * @return
	 */
	public String getSendToDeskTopJsons() {
		String sendToDesktopJsons = systemInterface.getSendToDesktopJsons();
		// A result under 5 characters, including null (length 0), counts as a failure: a toast is
		// shown, and the page is asked to call clientdesktopInfo if it defines it. The short value
		// is still returned.
		if(StringUtils.length(sendToDesktopJsons)<5){
			UiUtil.toast("创建图标失败,请稍后重试...",Toast.LENGTH_SHORT);
			loadUrl("javascript: if(clientdesktopInfo!=undefined) clientdesktopInfo();");
		}

		return sendToDesktopJsons;

	}

	public SystemInterface getSystemInterface() {
		return systemInterface;
	}

	public void setSystemInterface(SystemInterface systemInterface) {
		// This replaces the object that getSendToDeskTopJsons reads, but scripts still reach the
		// bridge that init registered as "android_tw_system".
		this.systemInterface = systemInterface;
	}

	public WeixinInterface getWeixinInterface() {
		return weixinInterface;
	}

	public void setWeixinInterface(WeixinInterface weixinInterface) {
		// The bridge registered as "weixinBridge" in init stays bound; only this getter sees the
		// new object.
		this.weixinInterface = weixinInterface;
	}
}
