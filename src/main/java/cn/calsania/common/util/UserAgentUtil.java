/*
 * Builds User-Agent strings by taking the system's default WebView agent and appending the
 * client-info string that ConfigManager builds. The WebView variant also inserts a fixed client
 * tag that carries the version code. ORIGIN_USER_AGENT and OLD_HLMY_USER_AGENT are computed once,
 * when the class loads, so ContextManager and ConfigManager must already be set up by then.
 */
package cn.calsania.common.util;

import android.webkit.WebSettings;

import cn.calsania.common.manager.ConfigManager;
import cn.calsania.common.manager.ContextManager;

public class UserAgentUtil {
    private static final String ORIGIN_USER_AGENT = WebSettings.getDefaultUserAgent(ContextManager.getInstance().getContext());
    private static final String OLD_HLMY_USER_AGENT = "hlmy_dwjia+/" + ConfigManager.getInstance().getConfig().getAccessInfoStruct().getClientVersionCode();

    public static String buildNativeUserAgent() {
        StringBuilder sb = new StringBuilder();
        // buildClientInfo is called on every build, so unlike the two constants, this part
        // reflects the current config.
        sb.append(ORIGIN_USER_AGENT).append(" ").append(ConfigManager.getInstance().buildClientInfo().toUaFormatString());
        return sb.toString();
    }

    public static String buildWebviewUserAgent() {
        StringBuilder sb = new StringBuilder();
        sb.append(ORIGIN_USER_AGENT).append(" ").append(OLD_HLMY_USER_AGENT).append(" ").append(ConfigManager.getInstance().buildClientInfo().toUaFormatString());
        return sb.toString();
    }
}
