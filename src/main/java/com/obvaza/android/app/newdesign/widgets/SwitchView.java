/*
 * Draws a switch whose look is driven by fraction, where 0 is off and 1 is on. The track colour
 * blends from grey to green, and the thumb slides right as fraction rises. A click flips checked,
 * starts a 150 ms animation of fraction and calls the listener at once with the new state. A call
 * to setChecked from code jumps straight to the end state and does not call the listener.
 */
package com.obvaza.android.app.newdesign.widgets;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Toggle switch: a rounded track with a sliding thumb. A tap toggles it and notifies the listener;
 * setChecked only moves the thumb. Java so listener overrides may take SwitchView or SwitchView?.
 */
public class SwitchView extends View {

    public interface OnCheckedChangeListener {
        void onCheckedChanged(SwitchView view, boolean isChecked);
    }

    private boolean checked;
    /**
     * This is the thumb position and colour mix from 0 to 1. It lags behind checked while an
     * animation runs.
     */
    private float fraction;
    private OnCheckedChangeListener listener;
    private ValueAnimator animator;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();

    public SwitchView(Context context) {
        this(context, null);
    }

    public SwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
        setOnClickListener(v -> {
            setChecked(!checked, true);
            if (listener != null) listener.onCheckedChanged(this, checked);
        });
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        setChecked(checked, false);
    }

    private void setChecked(boolean value, boolean animate) {
        checked = value;
        // Cancelling first stops an older animation from overwriting fraction. The new one starts
        // from the current fraction, so a quick second tap reverses from mid-way.
        if (animator != null) animator.cancel();
        float target = value ? 1f : 0f;
        if (animate) {
            animator = ValueAnimator.ofFloat(fraction, target).setDuration(150);
            animator.addUpdateListener(a -> {
                fraction = (float) a.getAnimatedValue();
                invalidate();
            });
            animator.start();
        } else {
            fraction = target;
            invalidate();
        }
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float d = getResources().getDisplayMetrics().density;
        // Asks for 44 x 24 dp plus padding; resolveSize lets an exact or smaller size from the
        // parent win.
        setMeasuredDimension(resolveSize((int) (44 * d) + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize((int) (24 * d) + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        rect.set(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
        // A radius of half the track height gives fully round ends and sizes the thumb.
        float r = rect.height() / 2;
        int on = 0xFF4CD964, off = 0xFFD6D6D6;
        // Each channel is blended linearly. At fraction 0.5, red is 0xD6 + (0x4C - 0xD6) * 0.5 =
        // 214 - 69 = 145.
        int color = Color.rgb((int) (Color.red(off) + (Color.red(on) - Color.red(off)) * fraction),
                (int) (Color.green(off) + (Color.green(on) - Color.green(off)) * fraction),
                (int) (Color.blue(off) + (Color.blue(on) - Color.blue(off)) * fraction));
        // When disabled, the same colour is drawn at half alpha (0x80).
        paint.setColor(isEnabled() ? color : (color & 0x00FFFFFF) | 0x80000000);
        canvas.drawRoundRect(rect, r, r, paint);
        paint.setColor(Color.WHITE);
        // The thumb centre moves from left + r to right - r, so the thumb stays inside the track
        // at both ends.
        float cx = rect.left + r + (rect.width() - 2 * r) * fraction;
        // The thumb radius is five sixths of r, leaving a margin of r / 6 of track around it.
        canvas.drawCircle(cx, rect.centerY(), r - r / 6, paint);
    }
}
