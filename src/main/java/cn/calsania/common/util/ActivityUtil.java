/*
 * Opens an image album screen and shows toasts, using the shared context held by ContextManager.
 */
package cn.calsania.common.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import cn.calsania.common.manager.ContextManager;

import com.rajesh.zlbum.ui.AlbumActivity;

import java.util.ArrayList;

public class ActivityUtil {

    public static void showPhotos(Activity activity, ArrayList<String> imgUrls, int position) {
        // The Intent is built on the ContextManager context but started from the given activity.
        Intent intent = new Intent(ContextManager.getInstance().getContext(), AlbumActivity.class);
        intent.putExtra("extra_image", imgUrls);
        intent.putExtra("extra_index", position);
        activity.startActivity(intent);
    }

    public static void toast(Context context, String msg, int timeout) {
        // The toast uses the ContextManager context. timeout becomes Toast.makeText's duration
        // argument.
        Toast.makeText(ContextManager.getInstance().getContext(), msg, timeout).show();
    }
}
