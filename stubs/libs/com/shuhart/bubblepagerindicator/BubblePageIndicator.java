// Stand-in for BubblePageIndicator (not served): one dot per page of the ViewPager, the current page's dot filled.
package com.shuhart.bubblepagerindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import androidx.viewpager.widget.ViewPager;

public class BubblePageIndicator extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius = 3 * getResources().getDisplayMetrics().density;
    private ViewPager pager;

    public BubblePageIndicator(Context context) { super(context); }

    public BubblePageIndicator(Context context, AttributeSet attrs) { super(context, attrs); }

    public BubblePageIndicator(Context context, AttributeSet attrs, int defStyle) { super(context, attrs, defStyle); }

    public void setViewPager(ViewPager viewPager) {
        pager = viewPager;
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) { invalidate(); }
        });
        viewPager.addOnAdapterChangeListener((p, oldAdapter, newAdapter) -> requestLayout());
        requestLayout();
    }

    private int count() { return pager == null || pager.getAdapter() == null ? 0 : pager.getAdapter().getCount(); }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        int w = (int) (count() * radius * 4) + getPaddingLeft() + getPaddingRight();
        int h = (int) (radius * 2) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(w, widthSpec), resolveSize(h, heightSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int n = count();
        if (n == 0) return;
        float start = (getWidth() - n * radius * 4) / 2 + radius * 2, cy = getHeight() / 2f;
        for (int i = 0; i < n; i++) {
            paint.setColor(i == pager.getCurrentItem() ? Color.WHITE : Color.GRAY);
            canvas.drawCircle(start + i * radius * 4, cy, radius, paint);
        }
    }
}
