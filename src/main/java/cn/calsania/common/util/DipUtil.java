/*
 * Pixel helpers built on the context's display metrics: dp to px with rounding, the screen width
 * and the density.
 */
package cn.calsania.common.util;

import android.content.Context;

public class DipUtil {

    /**
     * dp 转 px.
     */
    public static int calcFromDip(Context context, float dip) {
        // Adding 0.5 before truncating rounds to nearest: 3 dp at density 1.5 is 4.5, plus 0.5
        // gives 5.
        return (int) (dip * getDensity(context) + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static float getDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }
}
