/*
 * Parses a JSON array of image URLs from the page with Gson and opens the photo viewer at the
 * given index through ActivityUtil.
 */
package cn.calsania.common.jsbridge;

import android.app.Activity;
import android.webkit.JavascriptInterface;

import cn.calsania.common.util.ActivityUtil;
import cn.calsania.common.util.JsonUtil;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

/**
 * android_tw_imagelistner: opens the page's images, a JSON array of URLs, at the tapped one.
 */
public class GalleryInterface {

    private final Activity activity;

    public GalleryInterface(Activity activity) {
        this.activity = activity;
    }

    @JavascriptInterface
    public void openImage(String imgUrlsJson, int index) {
        // The anonymous TypeToken keeps the generic type, so Gson builds an ArrayList<String>.
        // Malformed JSON throws a Gson exception out to the bridge call, and the index is passed
        // on as given.
        ArrayList<String> imgUrls = JsonUtil.gson.fromJson(imgUrlsJson, new TypeToken<ArrayList<String>>() {
        }.getType());
        ActivityUtil.showPhotos(activity, imgUrls, index);
    }
}
