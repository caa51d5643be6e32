/*
 * Draws a bottom tab bar: a FrameLayout holding a horizontal LinearLayout with one inflated view
 * per tab item. setTabData copies the items, rebuilds every view and selects tab 0. Clicks go
 * through setCurrentTab, which redraws all tabs and then notifies the listener. Icons load from
 * URLs with Glide only when an item has both a normal and an active URL; otherwise its resource
 * IDs are used. Background colours are applied only when set, and they are parsed with
 * Color.parseColor, so they must be valid colour strings such as "#RRGGBB".
 */
package cn.calsania.common.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.calsania.common.model.result.ConfigResult;
import cn.calsania.game.R;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class CustomizeTabLayout extends FrameLayout {

    /**
     * Tab选中监听.
     *
     */
    public interface OnTabSelectListener {
        /**
         * Tab选中时触发.
         *
         * @param position 选中Tab位置
         */
        void onTabSelect(int position);

        /**
         * Tab再次选中时触发.
         *
         * @param position 再次选中Tab位置
         */
        void onTabReselect(int position);
    }

    private Context mContext;

    private LinearLayout mTabLinearLayout;
    /**
     * A tab's index in this list equals its child index in mTabLinearLayout and the Integer tag on
     * its view.
     */
    private ArrayList<ConfigResult.TabBarItemStruct> mTabItems = new ArrayList<>();

    /** 当前tab索引位置. */
    private int mCurrentTab;

    /**
     * May stay null; clicks then only change the selection.
     */
    private OnTabSelectListener mListener;

    public void setOnTabSelectListener(OnTabSelectListener listener) {
        this.mListener = listener;
    }

    /** 上次显示tab索引位置. */
    private int mLastTab;

    /** tab的数量. */
    private int mTabCount;

    public CustomizeTabLayout(Context context) {
        this(context, null);
    }

    public CustomizeTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomizeTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;



        // A new LinearLayout is horizontal by default, so the tabs sit side by side.
        mTabLinearLayout = new LinearLayout(context);


        addView(mTabLinearLayout);

    }

    public void setTabData(List<ConfigResult.TabBarItemStruct> tabEntitys) {
        if (tabEntitys == null || tabEntitys.size() == 0) {
            // A null or empty list throws, and the current tabs are kept.
            throw new IllegalStateException("TabEntitys can not be NULL or EMPTY !");
        }

        mTabItems.clear();
        mTabItems.addAll(tabEntitys);

        notifyDataSetChanged();
    }

    private void notifyDataSetChanged() {
        mTabLinearLayout.removeAllViews();
        mTabCount = mTabItems.size();
        View tabView;
        for (int i = 0; i < mTabCount; i++) {
            tabView = View.inflate(mContext, R.layout.view_tab_item, null);
            // The tag carries the position that the click listener reads back.
            tabView.setTag(i);
            addTab(i, tabView);
        }
        // Selecting tab 0 here redraws every icon, but no listener callback fires.
        setCurrentTab(0);
    }

    /**
     * 创建并添加tab.
     *
     */
    private void addTab(int position, View tabView) {

        ImageView iv_tab_icon = tabView.findViewById(R.id.iv_tab_icon);
        int imageResNormal = mTabItems.get(position).getImageResNormal();
        String imageUrlNormal = mTabItems.get(position).getImageUrlNormal();
        String imageUrlActive = mTabItems.get(position).getImageUrlActive();


        // Only the normal URL is loaded here; the setCurrentTab(0) that follows redraws each icon
        // with its final state.
        if (!StringUtils.isEmpty(imageUrlNormal) && !StringUtils.isEmpty(imageUrlActive)) {
            Glide.with(mContext).load(imageUrlNormal).diskCacheStrategy(DiskCacheStrategy.ALL).into(iv_tab_icon);
        } else {
            iv_tab_icon.setImageResource(imageResNormal);
        }

        String bgColorNormal = mTabItems.get(position).getBgColorNormal();
        if (StringUtils.isNotBlank(bgColorNormal)) {
            tabView.findViewById(R.id.iv_tab_item_container).setBackgroundColor(Color.parseColor(bgColorNormal));
        }

        tabView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = (Integer) v.getTag();
                // Clicking a different tab selects it and then calls onTabSelect; clicking the
                // current tab only calls onTabReselect.
                if (mCurrentTab != position) {
                    setCurrentTab(position);
                    if (mListener != null) {
                        mListener.onTabSelect(position);
                    }
                } else {
                    if (mListener != null) {
                        mListener.onTabReselect(position);
                    }
                }
            }
        });

        // A width of 0 with weight 1 gives every tab an equal share of the bar's width.
        LinearLayout.LayoutParams lp_tab = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f);
        mTabLinearLayout.addView(tabView, position, lp_tab);
    }

    /**
     * 设置当前Tab.
     *
     */
    public void setCurrentTab(int currentTab) {
        // mLastTab keeps the previous index; the new index is not range-checked.
        mLastTab = mCurrentTab;
        mCurrentTab = currentTab;
        updateTabSelection(mCurrentTab);
    }

    /**
     * 更新选中Tab.
     *
     * @param currentTab 选中Tab位置
     */
    private void updateTabSelection(int currentTab) {
        // Every tab is redrawn: the selected one gets its active icon and colour, the rest get
        // their normal ones.
        for (int i = 0; i < mTabCount; i++) {
            View tabView = mTabLinearLayout.getChildAt(i);
            final boolean isSelect = i == currentTab;
            final ConfigResult.TabBarItemStruct tabBarItem = mTabItems.get(i);
            String url_icon_static = tabBarItem.getImageUrlNormal();
            String url_icon_animate = tabBarItem.getImageUrlActive();
            int res_id_icon_static = tabBarItem.getImageResNormal();
            int res_id_icon_animate = tabBarItem.getImageResActive();

            ImageView iv_tab_icon = tabView.findViewById(R.id.iv_tab_icon);
            Log.d("updateTabSelection" ,iv_tab_icon.toString());

            if (!StringUtils.isEmpty(url_icon_static) && !StringUtils.isEmpty(url_icon_animate)) {
                Glide.with(mContext).load(isSelect ? url_icon_animate : url_icon_static).diskCacheStrategy(DiskCacheStrategy.ALL).into(iv_tab_icon);
            } else {
                iv_tab_icon.setImageResource(isSelect ? res_id_icon_animate : res_id_icon_static);
                Log.d("updateTabSelection",String.valueOf(isSelect ? res_id_icon_animate : res_id_icon_static));

            }

            final String bgColorNormal = tabBarItem.getBgColorNormal();
            final String bgColorActive = tabBarItem.getBgColorActive();
            String bgColor = isSelect ? bgColorActive : bgColorNormal;
            // A blank colour leaves the view's earlier background in place, so a tab with an
            // active colour but no normal colour keeps the active colour after it is deselected.
            if (StringUtils.isNotBlank(bgColor)) {
                tabView.findViewById(R.id.iv_tab_item_container).setBackgroundColor(Color.parseColor(bgColor));
            }
        }
    }

}
