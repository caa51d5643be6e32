/*
 * Builds four equal-width text buttons in a horizontal row, pairing LABELS with ACTIONS by index.
 * show wraps the view in a focusable, full-width popup at the bottom of the window. A tap
 * dismisses that popup and sends the button's action as a broadcast limited to this app's package,
 * leaving the share itself to whatever receives it.
 */
package cn.calsania.common.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.calsania.common.util.DipUtil;

/**
 * A bar of four share targets at the bottom of the screen; a tap closes it and asks the game page
 * to share there.
 */
public class SharePanelView extends LinearLayout {

    /**
     * The labels read WeChat friends, WeChat Moments, QQ friends and Qzone. The loop runs over
     * LABELS and indexes ACTIONS the same way, so both arrays must keep the same order and length.
     */
    private static final String[] LABELS = {"微信好友", "朋友圈", "QQ好友", "QQ空间"};
    private static final String[] ACTIONS = {"hlmy.share.panel.toWxFriend", "hlmy.share.panel.toWxTimeline",
            "hlmy.share.panel.toQQFriend", "hlmy.share.panel.toQQZone"};

    /**
     * Set by show and null until then; a tap before any show only broadcasts.
     */
    private PopupWindow popupWindow;

    public SharePanelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setBackgroundColor(Color.WHITE);
        int padding = DipUtil.calcFromDip(context, 16);
        for (int i = 0; i < LABELS.length; i++) {
            TextView button = new TextView(context);
            button.setText(LABELS[i]);
            button.setTextColor(Color.DKGRAY);
            button.setGravity(Gravity.CENTER);
            button.setPadding(0, padding, 0, padding);
            // Copied into a final local so each listener keeps its own action.
            final String action = ACTIONS[i];
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (popupWindow != null) {
                        popupWindow.dismiss();
                    }
                    Intent intent = new Intent(action);
                    intent.setPackage(getContext().getPackageName());
                    getContext().sendBroadcast(intent);
                }
            });
            // Width 0 with weight 1 splits the row into four equal parts.
            addView(button, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
    }

    public void show(View parent) {
        // Focusable lets back close the popup. Each show makes a new window, and the field then
        // points at the newest one.
        popupWindow = new PopupWindow(this, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // On older Android versions, closing on an outside touch works only when a background
        // drawable is set.
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        popupWindow.setOutsideTouchable(true);
        popupWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
    }
}
