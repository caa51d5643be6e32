/*
 * Builds and edits URL query strings. joinUrl and joinUrlForHyperLink append a ready-made
 * "name=value" fragment with the right separator. getUrlParamString builds that fragment, encoding
 * the value, and removeParameter deletes a named parameter with a regex. addParameter and
 * addUniqueParameter chain these calls; the second removes the parameter first, so the URL ends up
 * with only one copy of it.
 */
package cn.calsania.common.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UrlUtil {
    /**
     * 拼接url
     *
     * @param host
     * @param param
     * @return
     */
    public static String joinUrl(String host, String param) {
        // A null or empty host gives "", whatever the param is.
        String result = "";
        if (host != null && host.length() > 0) {
            if (param != null && param.length() > 0) {
                // The param is appended as it is: "a.com" gives "a.com?x=1", "a.com?" gives
                // "a.com?x=1", and "a.com?y=2" gives "a.com?y=2&x=1".
                if (host.indexOf("?") == -1) {
                    result = host + "?" + param;
                } else {
                    if (host.endsWith("?")) {
                        result = host + param;
                    } else {
                        result = host + "&" + param;
                    }
                }
            } else {
                result = host;
            }
        }
        return result;
    }

    /**
     * This variant uses the HTML-escaped "&amp;" separator for use inside markup, and it has no
     * trailing-"?" case, so "a.com?" gives "a.com?&amp;x=1".
     */
    public static String joinUrlForHyperLink(String host, String param) {
        String result = "";
        if (host != null && host.length() > 0) {
            if (param != null && param.length() > 0) {
                if (host.indexOf("?") == -1) {
                    result = host + "?" + param;
                } else {
                    result = host + "&amp;" + param;
                }
            } else {
                result = host;
            }
        }
        return result;
    }

    public static boolean isContainQuestionMark(String url) {
        boolean result = false;
        if (url != null && url.length() > 0) {
            result = url.contains("?");
        }
        return result;
    }

    /**
     * 便捷添加URL参数方法
     *
     * @param host
     * @param name
     * @param value
     * @return
     */
    public static String addParameter(String host, String name, String value) {
        // An empty name yields an empty fragment, so the host comes back unchanged.
        return joinUrl(host, getUrlParamString(name, value));
    }

    /**
     * 便捷方法：替换URL中参数
     * 解决问题：类似：xxx.ocm/log?id=1添加参数操作_id=2 添加完会出现2个id参数
     *
     * @param host
     * @param name
     * @param value
     * @return
     */
    public static String addUniqueParameter(String host, String name, String value) {
        // For "log?id=1&t=3" with id=2, removal gives "log?t=3", and adding gives "log?t=3&id=2".
        host = removeParameter(host, name);
        return addParameter(host, name, value);
    }

    public static String getUrlParamString(String name, String value) {

        StringBuffer buff = new StringBuffer();
        // An empty or null name gives "". A null value gives "name=". Otherwise only the value is
        // form-encoded in UTF-8 ("a b" becomes "a+b"); the name is not encoded.
        if (name != null && name.length() > 0) {
            buff.append(name);
            buff.append("=");
            if (value != null) {
                String valEn = null;
                try {
                    valEn = URLEncoder.encode(value, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    // The UTF-8 charset is always available in Java, so this fallback to the raw
                    // value is not reached in practice.
                    valEn = value;
                }
                buff.append(valEn);
            }

        }
        return buff.toString();
    }

    /**
     * 去除指定参数
     *
     * @param url
     * @param parameter
     * @return
     */
    public static String removeParameter(String url, String parameter) {
        if (url != null) {
            // The three alternatives remove "&name=value" anywhere, "name=value&" right after "?",
            // or a lone "name=value" right after "?". A value stops at "&" or "#", so a fragment
            // survives: "a?chn=1&x=2" becomes "a?x=2", "a?x=2&chn=1#f" becomes "a?x=2#f", and
            // "a?chn=1" becomes "a?".
            String regEx = "(&" + parameter + "=[^&#]*)|" + "((?<=\\?)" + parameter + "=[^&#]*&)" + "|((?<=\\?)"
                    + parameter + "=[^&#]*)";
            Pattern pattern = Pattern.compile(regEx);
            Matcher matcher = pattern.matcher(url);
            return matcher.replaceAll("");
        } else {
            return url;
        }
    }

}
