/*
 * Draws its state in onDraw from one flag: a rounded track filling the view and a white knob at
 * one end. performClick flips the flag through setCheckState, which redraws, and then calls the
 * listener. setCheckState alone never calls the listener, so code can set the state without a
 * callback.
 */
package cn.calsania.common.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * An on/off switch: green with the knob right when on, grey with the knob left when off. A tap
 * toggles it and tells the listener.
 */
public class SlideButton extends View {

    public interface OnChangedListener {
        void onChanged(boolean checkState);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF track = new RectF();
    private boolean checked;
    private OnChangedListener listener;

    public SlideButton(Context context) {
        this(context, null);
    }

    public SlideButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Being clickable lets taps reach performClick.
        setClickable(true);
    }

    public void setCheckState(boolean checked) {
        this.checked = checked;
        invalidate();
    }

    public void setOnChangedListener(OnChangedListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean performClick() {
        // The state flips before the listener runs, so onChanged receives the new value.
        setCheckState(!checked);
        if (listener != null) {
            listener.onChanged(checked);
        }
        return super.performClick();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float height = getHeight();
        // The radius is half the height. A view 80 px wide and 40 px tall gives radius 20, a knob
        // centre at x 60 when on and 20 when off, and a knob radius of 18.
        float radius = height / 2;
        track.set(0, 0, getWidth(), height);
        paint.setColor(checked ? Color.rgb(0x4c, 0xd9, 0x64) : Color.rgb(0xcc, 0xcc, 0xcc));
        canvas.drawRoundRect(track, radius, radius, paint);
        paint.setColor(Color.WHITE);
        float knobX = checked ? getWidth() - radius : radius;
        canvas.drawCircle(knobX, radius, radius - 2, paint);
    }
}
