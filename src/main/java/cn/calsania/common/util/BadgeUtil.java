/*
 * Stores, reads and clears an integer badge count in shared preferences through StorageManager,
 * all under one fixed key.
 */
package cn.calsania.common.util;

import cn.calsania.common.manager.StorageManager;

public class BadgeUtil {

    private static final String KEY_BADGE_AMOUNT = "badgeNumber";

    /**
     * 设置角标
     *
     * @param badgeNum
     */
    public static void setBadgeNumber(int badgeNum) {
        StorageManager.getEditor().putInt(KEY_BADGE_AMOUNT, badgeNum);
        StorageManager.getEditor().commit();
    }

    /**
     * 获取之前设置的角标数量
     *
     * @return
     */
    public static int getBadgeNumber(int defaultNum) {
        // Returns defaultNum when no count has been stored or after clearBadgeNumber removed it.
        return StorageManager.getSharedPreferences().getInt(KEY_BADGE_AMOUNT, defaultNum);
    }

    /**
     * 清除APP角标(从SharedPreferences中移除)
     *
     */
    public static void clearBadgeNumber() {
        StorageManager.getEditor().remove(KEY_BADGE_AMOUNT);
        StorageManager.getEditor().commit();
    }

    public static int getBadgeNumber() {
        // A missing count reads as 0.
        return getBadgeNumber(0);
    }

}
