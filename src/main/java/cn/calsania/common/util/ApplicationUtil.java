/*
 * Reads a string meta-data entry from the application element of the app's own manifest.
 */
package cn.calsania.common.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class ApplicationUtil {

    /**
     * 读取 AndroidManifest 中 application 的 meta-data, null when it is missing.
     */
    public static String getMetaValue(Context context, String name) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // Bundle.getString also returns null when the stored value is not a string, for
            // example a number the manifest stored as an integer, not only when the key is
            // missing.
            return info.metaData == null ? null : info.metaData.getString(name);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
