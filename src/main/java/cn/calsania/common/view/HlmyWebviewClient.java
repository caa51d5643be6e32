package cn.calsania.common.view;

import android.app.Activity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Opens the links of a page in the same web view.
 */
public class HlmyWebviewClient extends WebViewClient {

    public HlmyWebviewClient(Activity activity) {
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        view.loadUrl(url);
        return true;
    }
}
