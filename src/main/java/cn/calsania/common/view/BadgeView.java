/*
 * A count badge built in code: white 10 sp text on a red rounded background, with FrameLayout
 * parameters that place it at the top end. Its visibility follows its text through the setText
 * override. setBadgeMargin depends on the FrameLayout parameters set in the constructor, and
 * setTargetView puts the badge over a target view.
 */
package cn.calsania.common.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.calsania.common.util.DipUtil;

/**
 * A red number in the top right corner of its target view, hidden while the number is 0.
 */
public class BadgeView extends TextView {

    public BadgeView(Context context) {
        super(context);
        setTextColor(Color.WHITE);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        setGravity(Gravity.CENTER);
        int padding = DipUtil.calcFromDip(context, 4);
        setPadding(padding, 0, padding, 0);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.RED);
        // An 8 dp corner radius rounds the ends of the badge.
        background.setCornerRadius(DipUtil.calcFromDip(context, 8));
        setBackground(background);
        setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.END | Gravity.TOP));
        // This goes through the override below, so a new badge starts out hidden.
        setText("0");
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        super.setText(text, type);
        boolean hidden = text == null || text.length() == 0 || "0".equals(text.toString());
        setVisibility(hidden ? View.GONE : View.VISIBLE);
    }

    /**
     * Margins in dp.
     */
    public void setBadgeMargin(int left, int top, int right, int bottom) {
        // The cast holds because the constructor set FrameLayout params, and addView in
        // setTargetView keeps those params.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();
        Context context = getContext();
        params.setMargins(DipUtil.calcFromDip(context, left), DipUtil.calcFromDip(context, top),
                DipUtil.calcFromDip(context, right), DipUtil.calcFromDip(context, bottom));
        // Setting the params again requests a new layout, so the new margins take effect.
        setLayoutParams(params);
    }

    /**
     * Shows the badge over the target: beside it in its FrameLayout parent, or in a FrameLayout
     * that takes the target's place.
     */
    public void setTargetView(View target) {
        // The target must already have a parent, because that parent is where the badge or its
        // wrapper is inserted.
        ViewGroup parent = (ViewGroup) target.getParent();
        // A FrameLayout parent can stack the badge directly. It then sits at the top end of the
        // whole parent, not of the target.
        if (parent instanceof FrameLayout) {
            parent.addView(this);
            return;
        }
        // The index and params are read before removal so the wrapper takes the target's exact
        // slot and size.
        int index = parent.indexOfChild(target);
        ViewGroup.LayoutParams targetParams = target.getLayoutParams();
        parent.removeView(target);
        FrameLayout container = new FrameLayout(getContext());
        // The target fills the wrapper, so the badge's top-end gravity lines up with the target's
        // own corner.
        container.addView(target, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        container.addView(this);
        parent.addView(container, index, targetParams);
    }
}
