/*
 * Adds and removes home-screen shortcuts by broadcasting the launcher's install and uninstall
 * shortcut actions. Each shortcut wraps an Intent that opens SplashActivity carrying a JSON string
 * under SplashActivity.URL_JUMP. Its name falls back to app_name, and its icon is either the given
 * bitmap or the launcher icon resource. DeskIconThread builds that JSON from a game URL and name,
 * then sends the broadcasts when it is run.
 */
package cn.calsania.common.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import cn.calsania.game.R;
import cn.calsania.game.activity.SplashActivity;

import org.apache.commons.lang3.StringUtils;

public class DesktopIconUtil {

    private static final String ACTION_INSTALL_SHORTCUT = "com.android.launcher.action.INSTALL_SHORTCUT";
    private static final String ACTION_UNINSTALL_SHORTCUT = "com.android.launcher.action.UNINSTALL_SHORTCUT";
    /**
     * Extra that tells the launcher whether an identical shortcut may be added again.
     */
    private static final String EXTRA_SHORTCUT_DUPLICATE = "duplicate";

    /**
     * 创建桌面快捷方式
     * @param context
     * @param shortcutName
     * @param jumpJson
     */
    public static void createShortCut(Context context, String shortcutName, String jumpJson, Bitmap bitmap) {
        // The shortcut opens SplashActivity with ACTION_MAIN and carries jumpJson under "sdk_jumpJson".
        Intent shortcut = new Intent(ACTION_INSTALL_SHORTCUT);
        Intent shortcutIntent = new Intent(context, SplashActivity.class);
        shortcutIntent.setAction(Intent.ACTION_MAIN);
        // CLEAR_TOP brings an existing SplashActivity instance to the top, closing activities
        // above it, instead of stacking another copy.
        shortcutIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        shortcutIntent.putExtra(SplashActivity.URL_JUMP, jumpJson);
        shortcut.putExtra(EXTRA_SHORTCUT_DUPLICATE, true);// 允许重复创建
        // 快捷方式名称
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, StringUtils.isBlank(shortcutName) ?
                context.getResources().getString(R.string.app_name) : shortcutName);

        // A recycled bitmap cannot be drawn, so it is treated like null and the launcher icon
        // resource is sent instead.
        if (bitmap != null && !bitmap.isRecycled()) {
            shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON, bitmap);
        } else {
            // 快捷方式图标
            Intent.ShortcutIconResource icon = Intent.ShortcutIconResource.fromContext(context, R.mipmap.ic_launcher);
            shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);
        }
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
        context.sendBroadcast(shortcut);
    }

    /**
     * 删除桌面快捷方式
     * @param context
     * @param shortcutName
     * @param jumpJson
     */
    public static void clearShortCut(Context context, String shortcutName, String jumpJson, Bitmap bitmap) {
        Intent shortcut = new Intent(ACTION_UNINSTALL_SHORTCUT);
        // Builds the same kind of target Intent as createShortCut, here through an explicit
        // ComponentName.
        ComponentName mComponent = new ComponentName(context, SplashActivity.class);
        Intent intent = new Intent(Intent.ACTION_MAIN).setComponent(mComponent);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra(SplashActivity.URL_JUMP, jumpJson);
        // 名字
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, (shortcutName == null || shortcutName.length() < 2) ?
                context.getResources().getString(R.string.app_name) : shortcutName);
        if (bitmap != null && !bitmap.isRecycled()) {
            shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON, bitmap);
        } else {
            // 快捷方式图标
            Intent.ShortcutIconResource icon = Intent.ShortcutIconResource.fromContext(context, R.mipmap.ic_launcher);
            shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);
        }
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
        context.sendBroadcast(shortcut);
    }

    /**
     * 创建桌面快捷方式需要的逻辑和参数拼接处理
     */
    public static class DeskIconThread implements Runnable {
        private Context context;
        private String imageUrl;
        private String gameName;
        private String gameUrl;
        private String tpString;

        public DeskIconThread(Context context, String imageUrl, String gameName, String gameUrl, String tpString) {
            this.context = context;
            this.imageUrl = imageUrl;
            this.gameName = gameName;
            this.gameUrl = gameUrl;
            this.tpString = tpString;
        }

        @Override
        public void run() {
            // Builds the jump JSON by plain concatenation, with tp fixed to "fs" and index 0. For
            // example, gameUrl "g/1" and gameName "Chess" give
            // {"url":"g/1","tp":"fs","index":0,"title":"Chess"}. gameName is also used as the
            // shortcut name.
            String shortupJson = "{\"url\":\"" + gameUrl + "\",\"tp\":\"fs\",\"index\":"
                    + 0 + ",\"title\":\"" + gameName + "\"}";
            // Blank imageUrl: create directly with no removal broadcast first.
            if (StringUtils.isBlank(imageUrl)) {
                DesktopIconUtil.createShortCut(context, gameName, shortupJson, null);
                return;
            }

            // For a non-blank imageUrl, the old shortcut is removed before it is added again.
            // imageUrl is not read beyond the blank check, so both calls pass a null bitmap and
            // get the launcher icon resource.
            DesktopIconUtil.clearShortCut(context, gameName, shortupJson, null);
            DesktopIconUtil.createShortCut(context, gameName, shortupJson, null);
        }
    }

}
