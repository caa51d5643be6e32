/*
 * Writes, reads and clears WebView cookies through Android's CookieManager. The five-argument
 * setCookie builds a cookie string with a URL-encoded value, a path that defaults to "/" and a GMT
 * expiry date. It then hands the string to the two-argument setCookie. That method stores it for
 * the host and pushes it to storage, using CookieSyncManager before Lollipop and flush()
 * afterwards.
 */
package cn.calsania.common.util;

import android.os.Build;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import cn.calsania.common.manager.ContextManager;

import java.net.URLEncoder;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.time.DateUtils;
import org.apache.commons.lang3.time.FastDateFormat;

public class CookieUtil {

    /**
     * Expiry times use the day, date, time and zone layout of a cookie expires attribute. The
     * format is fixed to GMT with English day and month names, so the output does not depend on
     * the device locale.
     */
    private static FastDateFormat expireTimeFormat = FastDateFormat.getInstance("EEE, dd MMM yyyy HH:mm:ss z",
            TimeZone.getTimeZone("GMT"), Locale.ENGLISH);

    /**
     * 保存cookie
     *
     * @param host         域名
     * @param name         cookie名称
     * @param value        cookie值
     * @param path         cookie路径
     * @param expiresLong  cookie过期时间毫秒 null或者非正数默认50年后
     */
    public static void setCookie(final String host, final String name, final String value,
                                 final String path, final Long expiresLong) {
        StringBuilder expires = new StringBuilder();
        // value must not be null, since URLEncoder.encode rejects it. A space is encoded as "+",
        // so name "sid" and value "a b" start the string as "sid=a+b".
        expires.append(name + "=" + URLEncoder.encode(value));
        // A null, empty or whitespace-only path falls back to "/".
        expires.append(";path=" + (StringUtils.isBlank(path) ? "/" : path));
        // expiresLong is an absolute epoch time in milliseconds, not a duration. Null, zero or
        // negative selects the fifty-year default.
        if (expiresLong != null && expiresLong > 0) {
            expires.append(";expires=" + expireTimeFormat.format(new Date(expiresLong)));
        } else {
            // 默认cookie五十年后过期
            expires.append(";expires=" + expireTimeFormat.format(DateUtils.addYears(new Date(), 50)));
        }

        setCookie(host, expires.toString());
    }

    /**
     * 保存Cookie
     */
    public static void setCookie(final String host, final String cookie) {
        // Before Lollipop, CookieSyncManager has to exist before CookieManager is used, so it is
        // created first from the ContextManager context.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            CookieSyncManager.createInstance(ContextManager.getInstance().getContext());
        }
        CookieManager.getInstance().setCookie(host, cookie);
        // Pushes the new cookie from memory to persistent storage; the mechanism depends on the
        // API level.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            CookieSyncManager.getInstance().sync();
        } else {
            CookieManager.getInstance().flush();
        }
    }

    /**
     * 读取cookie
     */
    public static String getCookie(final String host) {
        return CookieManager.getInstance().getCookie(host);
    }

    /**
     * 清除所有cookie
     */
    public static void clearAllCookie() {
        // Removes cookies for every host. No sync or flush follows here, unlike setCookie.
        CookieManager.getInstance().removeAllCookie();
    }

}
