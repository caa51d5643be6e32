/*
 * Reads facts about the device and screen: Build fields, the default locale, display metrics, the
 * IMEI and the Wi-Fi MAC address. Most methods are direct reads. Display values come from either
 * the ContextManager context or a passed one. getScreenSizes caches the pixel size in a static
 * array that is filled once under a class lock. getMacAddress tries the wlan0 network interface
 * before falling back to WifiManager.
 */
package cn.calsania.common.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import cn.calsania.common.manager.ContextManager;

import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;

public class EquipmentUtil {

    /**
     * Width and height in pixels. The array stays null until the first getScreenSizes call fills
     * it, and is then shared by every caller.
     */
    private static int[] screenSizeArray;
    /**
     * 获取Android当前屏幕属性并打印到日志
     */
    public static void getAndroiodScreenProperty() {
        WindowManager wm = (WindowManager) ContextManager.getInstance().getContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;  // 屏幕宽度（像素）
        int height = dm.heightPixels;  // 屏幕高度（像素）
        float density = dm.density;  // 屏幕密度（0.75 / 1.0 / 1.5）
        int densityDpi = dm.densityDpi;  // 屏幕密度dpi（120 / 160 / 240）
        // Pixels divided by density, truncated; for example, 1080 px at density 3.0 gives 360 dp.
        int screenWidth = (int) (width / density);  // 屏幕宽度(dp)
        int screenHeight = (int) (height / density);  // 屏幕高度(dp)
        Log.d("h_bl", "屏幕宽度（像素）：" + width);
        Log.d("h_bl", "屏幕高度（像素）：" + height);
        Log.d("h_bl", "屏幕密度（0.75 / 1.0 / 1.5）：" + density);
        Log.d("h_bl", "屏幕密度dpi（120 / 160 / 240）：" + densityDpi);
        Log.d("h_bl", "屏幕宽度（dp）：" + screenWidth);
        Log.d("h_bl", "屏幕高度（dp）：" + screenHeight);
    }

    /**
     * 获取屏幕密度
     *
     * @return
     */
    public static float getDensity() {
        // density is the dp-to-pixel scale, which is densityDpi divided by 160; for example, 320
        // dpi gives 2.0.
        return ContextManager.getInstance().getContext().getResources().getDisplayMetrics().density;
    }

    /**
     * 获取屏幕密度dpi
     *
     * @return
     */
    public static int getDensityDpi() {
        return ContextManager.getInstance().getContext().getResources().getDisplayMetrics().densityDpi;
    }

    /**
     * 获取当前设备语言
     * @return
     */
    public static String getSystemLanguage() {
        // Returns only the language code of the default locale, such as "zh" or "en", without the
        // country.
        return Locale.getDefault().getLanguage();
    }

    /**
     * 获取系统支持语言列表
     * @return
     */
    public static Locale[] getSystemLanguageList() {
        // Lists the locales available to the Java runtime, which need not match the languages
        // enabled in device settings.
        return Locale.getAvailableLocales();
    }

    /**
     * 获取系统版本
     * @return
     */
    public static String getSystemVersion() {
        // The user-visible release string, as opposed to the integer API level from
        // getSystemSdkVersionCode.
        return android.os.Build.VERSION.RELEASE;
    }

    public static int getSystemSdkVersionCode() {
        return Build.VERSION.SDK_INT;
    }

    /**
     * 获取系统型号
     * @return
     */
    public static String getSystemModel() {
        return android.os.Build.MODEL;
    }


    /**
     * 获取系统设备号
     * @return
     */
    public static String getSystemDevice() {
        return Build.DEVICE;
    }

    /**
     * 获取设备品牌
     * @return
     */
    public static String getDeviceBrand() {
        return android.os.Build.BRAND;
    }

    /**
     * 获取设备信息
     * @return
     */
    public static String getDeviceBoard() {
        return Build.BOARD;
    }

    /**
     * 获取设备制造商
     * @return
     */
    public static String getDeviceManufacturer() {
        return android.os.Build.MANUFACTURER;
    }


    /**
     * 获取设备IMEI
     * @param context
     * @return
     */
    @SuppressLint("MissingPermission")
    public static String getIMEI(Context context) {
        // Returns null here only when the telephony service is missing. getDeviceId itself needs
        // the READ_PHONE_STATE permission, whose lint check is suppressed above.
        final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null) {
            return tm.getDeviceId();
        }
        return null;
    }

    /**
     * 获取设备MAC 地址
     *
     * @param context
     * @return
     */
    public static String getMacAddress(Context context) {

        String macAddress = null;
        try {
            // 查找名为wlan0的网卡
            Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
            NetworkInterface networkInterface = null;
            // Takes the first interface named wlan0, ignoring case.
            while (interfaces.hasMoreElements()) {
                NetworkInterface candidate = interfaces.nextElement();
                if (candidate.getName().equalsIgnoreCase("wlan0")) {
                    networkInterface = candidate;
                    break;
                }
            }
            if (networkInterface != null) {
                byte[] addr = networkInterface.getHardwareAddress();
                // A missing hardware address is treated as an empty array. That produces an empty
                // string, which leads to the WifiManager fallback.
                if (addr == null) {
                    addr = new byte[0];
                }
                StringBuffer buf = new StringBuffer();
                for (byte b : addr) {
                    // Each byte becomes two upper-case hex digits plus a colon. %02X prints a
                    // negative byte as its unsigned value, so bytes 0x02, 0x00, 0xAB give
                    // "02:00:AB:".
                    buf.append(String.format("%02X:", b));
                }
                if (buf.length() > 0) {
                    // Drops the trailing colon, turning "02:00:AB:" into "02:00:AB". This is
                    // skipped for an empty buffer.
                    buf.deleteCharAt(buf.length() - 1);
                }
                macAddress = buf.toString();
            }
        } catch (SocketException e) {
            // 失败时回退到WifiManager
        }
        // Reached when there is no wlan0 interface, its address is empty, or enumeration threw
        // SocketException.
        if (StringUtils.isEmpty(macAddress)) {
            WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            return wifi.getConnectionInfo().getMacAddress();
        } else {
            return macAddress;
        }

    }


    /**
     * 获取屏幕[wight,height]
     */
    public static int[] getScreenSizes(Context context) {
        // The lock makes concurrent first calls fill the array only once. Later calls return the
        // same values even if the screen rotates or a different context is passed.
        synchronized (EquipmentUtil.class) {
            if (screenSizeArray == null) {
                screenSizeArray = new int[2];
                screenSizeArray[0] = context.getResources().getDisplayMetrics().widthPixels;
                screenSizeArray[1] = context.getResources().getDisplayMetrics().heightPixels;
            }
        }
        // The cached array itself is returned, so writing to it changes what later callers
        // receive.
        return screenSizeArray;
    }

    /**
     * 获取屏幕尺寸大小
     */
    public static float getScreenSize(Context context) {
        float xdpi = context.getResources().getDisplayMetrics().xdpi;
        float ydpi = context.getResources().getDisplayMetrics().ydpi;
        int width = context.getResources().getDisplayMetrics().widthPixels;
        int height = context.getResources().getDisplayMetrics().heightPixels;
        // Physical size comes from pixels over dots per inch on each axis, then the diagonal by
        // Pythagoras. For example, 1080 x 1920 at 480 dpi on both axes gives 2.25 and 4 inches, so
        // about 4.59 inches diagonal.
        float xInch = width / xdpi;
        float yInch = height / ydpi;

        return (float) Math.sqrt(xInch * xInch + yInch * yInch);
    }
}
