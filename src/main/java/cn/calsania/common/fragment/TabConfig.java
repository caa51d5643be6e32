/*
 * Holds the built-in tab bar list of four entries, each with its index, title, page URL and normal
 * and active icon resources.
 */
package cn.calsania.common.fragment;

import cn.calsania.common.model.result.ConfigResult.TabBarItemStruct;
import cn.calsania.game.R;

import java.util.Arrays;
import java.util.List;

/**
 * The tab bar used until the server's system.config replaces it.
 */
public class TabConfig {

    /**
     * Position matters, because TabFragment maps the fragment with tab id i to entry i.
     * Arrays.asList gives a fixed-size list, so entries can be replaced but not added or removed.
     * The field is public and not final, so the whole list can be swapped.
     */
    public static List<TabBarItemStruct> TAB_ITEM_LIST_DEFAULT = Arrays.asList(
            new TabBarItemStruct(0, "首页", "http://w.game-portal.example/play/index", null, null, null, null,
                    R.drawable.tab0_normal, R.drawable.tab0_active),
            new TabBarItemStruct(1, "游戏", "http://w.game-portal.example/play/games", null, null, null, null,
                    R.drawable.tab1_normal, R.drawable.tab1_active),
            new TabBarItemStruct(2, "礼包", "http://w.game-portal.example/play/gifts", null, null, null, null,
                    R.drawable.tab2_normal, R.drawable.tab2_active),
            new TabBarItemStruct(3, "我的", "http://w.game-portal.example/play/mine", null, null, null, null,
                    R.drawable.tab3_normal, R.drawable.tab3_active));
}
