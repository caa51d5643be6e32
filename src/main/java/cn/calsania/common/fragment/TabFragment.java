package cn.calsania.common.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.calsania.common.model.result.ConfigResult.TabBarItemStruct;
import cn.calsania.common.view.HlmyWebView;
import cn.calsania.game.R;

import java.util.List;

/**
 * One tab of the main screen: a web view showing the page of the tab its id names
 * (tab0_fragment .. tab3_fragment).
 */
public class TabFragment extends Fragment {

    private static final int[] TAB_FRAGMENT_IDS = {R.id.tab0_fragment, R.id.tab1_fragment, R.id.tab2_fragment,
            R.id.tab3_fragment};

    private HlmyWebView webview;
    private boolean loaded;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        webview = new HlmyWebView(getActivity());
        return webview;
    }

    public void refresh() {
        refresh(false);
    }

    /**
     * Loads the tab's page if it is not loaded yet, or again when reload is set.
     */
    public void refresh(boolean reload) {
        if (webview != null && (reload || !loaded)) {
            String url = getTabUrl();
            if (url != null) {
                webview.loadUrl(url);
                loaded = true;
            }
        }
    }

    private String getTabUrl() {
        List<TabBarItemStruct> items = TabConfig.TAB_ITEM_LIST_DEFAULT;
        for (int i = 0; i < TAB_FRAGMENT_IDS.length; i++) {
            if (TAB_FRAGMENT_IDS[i] == getId()) {
                return i < items.size() ? items.get(i).getUrl() : null;
            }
        }
        return null;
    }

    @Override
    public void onDestroyView() {
        if (webview != null) {
            webview.destroy();
            webview = null;
        }
        super.onDestroyView();
    }
}
