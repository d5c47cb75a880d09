// Stand-in for rfab's RapidFloatingActionButton: a round button with a plus sign that turns into an x while expanded.
package com.wangjie.rapidfloatingactionbutton;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class RapidFloatingActionButton extends View {
    private final Paint circle = new Paint(Paint.ANTI_ALIAS_FLAG), plus = new Paint(Paint.ANTI_ALIAS_FLAG);

    public RapidFloatingActionButton(Context context) { this(context, null); }

    public RapidFloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        circle.setColor(0xFFFF4081);
        plus.setColor(Color.WHITE);
        plus.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
        setClickable(true);
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        int size = (int) (56 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(size, widthSpec), resolveSize(size, heightSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f, cy = getHeight() / 2f, r = Math.min(cx, cy), arm = r / 3;
        canvas.drawCircle(cx, cy, r, circle);
        canvas.drawLine(cx - arm, cy, cx + arm, cy, plus);
        canvas.drawLine(cx, cy - arm, cx, cy + arm, plus);
    }
}
