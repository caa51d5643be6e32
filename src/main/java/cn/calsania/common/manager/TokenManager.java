/*
 * Saves the sign-in token in preferences and, when it is non-null, also as a cookie on the web
 * host, so web pages and native calls use the same token. A blank or missing token counts as
 * signed out.
 */
package cn.calsania.common.manager;

import cn.calsania.common.util.CookieUtil;
import cn.calsania.game.R;

import org.apache.commons.lang3.StringUtils;

/**
 * The sign-in token, kept in StorageManager and in the web host's cookie.
 */
public class TokenManager {

    private static final String KEY_TOKEN = "token";

    public static String getToken() {
        return StorageManager.getSharedPreferences().getString(KEY_TOKEN, null);
    }

    public static void setToken(String token) {
        StorageManager.getEditor().putString(KEY_TOKEN, token).commit();
        // A null token is still written, which removes the key from preferences, but any cookie
        // already set is left as it is.
        if (token != null) {
            String host = ContextManager.getInstance().getContext().getString(R.string.web_host);
            CookieUtil.setCookie(host, KEY_TOKEN, token, null, null);
        }
    }

    /**
     * Only the preference is removed; a cookie set earlier stays in place.
     */
    public static void clearToken() {
        StorageManager.getEditor().remove(KEY_TOKEN).commit();
    }

    public static boolean isLogined() {
        return StringUtils.isNotBlank(getToken());
    }
}
