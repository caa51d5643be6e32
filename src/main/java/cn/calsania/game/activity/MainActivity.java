/*
 * Hosts the four-tab home screen: a custom tab strip drives four TabFragment instances declared in
 * the layout, and only one of them is visible at a time. Tab selection, reselection and the
 * start-up "index" extra all go through highlightTab. highlightTab moves the strip, swaps the
 * visible fragment, refreshes it and redraws the badge. A badge on the last tab mirrors the count
 * kept in BadgeUtil. On launch the screen can forward an http or https "url" to
 * GameFullPageActivity, and the back key needs a second press within two seconds to quit.
 */
package cn.calsania.game.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import cn.calsania.common.fragment.TabConfig;
import cn.calsania.common.fragment.TabFragment;
import cn.calsania.common.manager.StorageManager;
import cn.calsania.common.model.result.ConfigResult;
import cn.calsania.common.util.ApplicationUtil;
import cn.calsania.common.util.BadgeUtil;
import cn.calsania.common.view.BadgeView;
import cn.calsania.common.view.CustomizeTabLayout;
import cn.calsania.game.R;

import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class MainActivity extends AbstractHlmyBaseWebviewActivity implements View.OnClickListener {
    /**
     * Must match the four fragment ids looked up in initView; highlightTab uses it as the upper
     * bound for positions.
     */
    private static final int TAB_AMOUNT = 4;
    private ImageButton btnSettings;
    /**
     * Starts at 0, so the first back press is always far more than two seconds after it and only
     * shows the hint.
     */
    private long lastBackTimeMillis = 0;
    private BadgeView badgeView = null;
    private int activeIndex;
    private CustomizeTabLayout mTabLayout;

    private FragmentManager fragmentManager;
    private FragmentTransaction fragmentTransaction;
    private TabFragment[] fragments;

    private List<ConfigResult.TabBarItemStruct> mTabItems = TabConfig.TAB_ITEM_LIST_DEFAULT;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init(savedInstanceState);
    }

    @Override
    protected void initView(final Bundle savedInstanceState) {
        setContentView(R.layout.activity_main);

        btnSettings = findViewById(R.id.tab_header_setting);
        mTabLayout = findViewById(R.id.tabLayout);
        mTabLayout.setTabData(mTabItems);

        badgeView = new BadgeView(activity);
        badgeView.setBadgeMargin(0, 4, 15, 0);
        int tabCount = mTabLayout.getChildCount();
        // The badge is attached to the last child of the tab layout, so it sits on the rightmost
        // tab.
        badgeView.setTargetView(mTabLayout.getChildAt(tabCount - 1));

        fragmentManager = getSupportFragmentManager();
        fragments = new TabFragment[TAB_AMOUNT];
        // Fragments are taken from the layout by id, not created here; showFragment hides each of
        // them, so all four slots need a matching fragment.
        fragments[0] = (TabFragment) fragmentManager.findFragmentById(R.id.tab0_fragment);
        fragments[1] = (TabFragment) fragmentManager.findFragmentById(R.id.tab1_fragment);
        fragments[2] = (TabFragment) fragmentManager.findFragmentById(R.id.tab2_fragment);
        fragments[3] = (TabFragment) fragmentManager.findFragmentById(R.id.tab3_fragment);
    }

    @Override
    protected void initData(final Bundle savedInstanceState) {
        // 该句执行之后会回调到 showFragment 方法中
        if (!highlightTab(getIntent().getIntExtra("index", 0))) {
            // An out-of-range extra, for example index 5, makes highlightTab return false, so tab
            // 0 is shown instead; a missing extra already defaults to 0.
            highlightTab(0);
        }

        Intent intent = getIntent();
        if (intent != null && intent.getBooleanExtra("needJump", false)) {
            String url = intent.getStringExtra("url");
            if (url != null && (url.startsWith("http://") || url.startsWith("https://"))) {
                Intent gameIntent = new Intent(this,GameFullPageActivity.class);
                gameIntent.putExtra("url", url);
                gameIntent.putExtra("fromIcon", true);
                startActivity(gameIntent);

                String product = ApplicationUtil.getMetaValue(activity, "PRODUCT_TYPE");
                if ("app_game".equals(product)) {
                    int startMode = StorageManager.getSharedPreferences().getInt("startMode", 0);
                    // For the app_game product with stored startMode 2, this screen closes after
                    // starting the game page.
                    if (startMode == 2) {
                        finish();
                    }
                }
            }
        }
    }

    @Override
    protected void initEvent(final Bundle savedInstanceState) {
        btnSettings.setOnClickListener(this);

        mTabLayout.setOnTabSelectListener(new CustomizeTabLayout.OnTabSelectListener() {

            @Override
            public void onTabSelect(int position) {
                highlightTab(position);
            }

            @Override
            public void onTabReselect(int position) {
                // Reselection takes the same path, so tapping the current tab refreshes its
                // fragment again.
                highlightTab(position);
            }

        });
    }

    /**
     * 将所有 Fragment 都隐藏起来，再将需要显示的 Fragment 显示出来
     *
     * @param index 需要显示的 fragment 的 index（下标从零开始）
     */
    private void showFragment(int index) {

        // A fresh transaction is started on each switch, since a committed transaction cannot be
        // reused.
        fragmentTransaction = fragmentManager.beginTransaction();

        for (TabFragment fragment : fragments) {
            fragmentTransaction.hide(fragment);
        }
        TabFragment fragment = fragments[index];
        // commitAllowingStateLoss lets the switch happen even after the activity's state has been
        // saved, though that change is then not kept in the saved state.
        fragmentTransaction.show(fragment).commitAllowingStateLoss();

        // 立刻加载每一次点击的界面
        fragment.refresh();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Back and menu bypass the superclass handler; back goes to the double-press exit
            // check below.
            case KeyEvent.KEYCODE_BACK:
                onBackPressed();
                return false;
            case KeyEvent.KEYCODE_MENU:
                return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        // Example: presses at 0 ms and then at 1500 ms quit the app. Presses at 0 ms and then at
        // 2500 ms show the hint twice, and the second press starts a new two-second window.
        if (System.currentTimeMillis() - lastBackTimeMillis > 2 * 1000) {
            Toast.makeText(MainActivity.this, "再按一次返回键退出程序", Toast.LENGTH_SHORT).show();
            lastBackTimeMillis = System.currentTimeMillis();
        } else {
            finish();
            System.exit(0);
        }
    }

    @Override
    protected void reloadWebview() {
        // Every fragment, hidden ones included, is refreshed with the true flag.
        for (TabFragment fragment : fragments) {
            fragment.refresh(true);
        }
    }

    @Override
    protected void refreshBadgeInfo(Integer badgeNum) {
        // A null count keeps the stored number but still redraws the badge.
        if (badgeNum != null) {
            BadgeUtil.setBadgeNumber(badgeNum);
        }
        showBadgeNumber();
    }

    @Override
    public void onClick(final View view) {
        switch (view.getId()) {
            case R.id.tab_header_setting:
                MobclickAgent.onEvent(activity, "TabPage_Tab", "进入设置");
                startActivity(SettingsActivity.class);
                break;
        }
    }

    /**
     * @return false, with nothing shown, for a position outside the tabs
     */
    private boolean highlightTab(int position) {
        // Valid positions are 0 to 3. The strip is moved before the fragment swap and the badge
        // redraw.
        if (position < 0 || position > TAB_AMOUNT - 1) {
            return false;
        }

        mTabLayout.setCurrentTab(position);
        showFragment(position);
        showBadgeNumber();
        return true;
    }

    private void showBadgeNumber() {
        int badgeNumber = BadgeUtil.getBadgeNumber();
        // Counts above 99 are capped in the label: 150 shows "99+", while 99 shows "99".
        if (badgeNumber > 99) {
            badgeView.setText("99+");
        } else {
            badgeView.setText("" + badgeNumber);
        }
    }

}
