/*
 * One shared Gson instance with default settings.
 */
package cn.calsania.common.util;

import com.google.gson.Gson;

public class JsonUtil {

    public static final Gson gson = new Gson();
}
