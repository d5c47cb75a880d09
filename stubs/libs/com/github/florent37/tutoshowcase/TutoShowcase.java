// Stand-in for TutoShowcase (not served): a dimmed overlay over the activity with the tutorial layout and a highlighted
// circle around each target view; a tap inside a circle runs its click listener, any tap dismisses and calls the Listener.
package com.github.florent37.tutoshowcase;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import java.util.ArrayList;
import java.util.List;

public final class TutoShowcase {
    public interface Listener {
        void onDismissed();
    }

    private final Activity activity;
    private final Overlay overlay;
    private Listener listener;

    private TutoShowcase(Activity activity) {
        this.activity = activity;
        overlay = new Overlay(activity);
    }

    public static TutoShowcase from(Activity activity) { return new TutoShowcase(activity); }

    public TutoShowcase setListener(Listener l) { listener = l; return this; }

    public TutoShowcase setContentView(int layout) {
        LayoutInflater.from(activity).inflate(layout, overlay, true);
        return this;
    }

    public TutoShowcase setFitsSystemWindows(boolean fits) { overlay.setFitsSystemWindows(fits); return this; }

    public ViewActions on(View view) { return new ViewActions(view); }

    public TutoShowcase show() {
        ViewGroup root = activity.findViewById(android.R.id.content);
        if (overlay.getParent() == null) root.addView(overlay, new FrameLayout.LayoutParams(-1, -1));
        return this;
    }

    public void dismiss() {
        if (overlay.getParent() == null) return;
        ((ViewGroup) overlay.getParent()).removeView(overlay);
        if (listener != null) listener.onDismissed();
    }

    public final class ViewActions {
        private final Circle circle = new Circle();

        ViewActions(View view) {
            circle.view = view;
            overlay.circles.add(circle);
        }

        public ViewActions addCircle(float ratio) { circle.ratio = ratio; return this; }

        public ViewActions withBorder() { circle.border = true; return this; }

        public ViewActions onClick(View.OnClickListener l) { circle.click = l; return this; }

        public TutoShowcase show() { return TutoShowcase.this.show(); }
    }

    private static final class Circle {
        View view;
        float ratio = 1, cx, cy, r;
        boolean border;
        View.OnClickListener click;
    }

    private final class Overlay extends FrameLayout {
        final List<Circle> circles = new ArrayList<>();
        private final Paint clear = new Paint(Paint.ANTI_ALIAS_FLAG), stroke = new Paint(Paint.ANTI_ALIAS_FLAG);

        Overlay(Context c) {
            super(c);
            setWillNotDraw(false);
            setLayerType(LAYER_TYPE_SOFTWARE, null);
            clear.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            stroke.setStyle(Paint.Style.STROKE);
            stroke.setColor(Color.WHITE);
            stroke.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            canvas.drawColor(0xCC000000);
            int[] me = new int[2], pos = new int[2];
            getLocationInWindow(me);
            for (Circle c : circles) {
                c.view.getLocationInWindow(pos);
                c.cx = pos[0] - me[0] + c.view.getWidth() / 2f;
                c.cy = pos[1] - me[1] + c.view.getHeight() / 2f;
                c.r = Math.max(c.view.getWidth(), c.view.getHeight()) / 2f + c.ratio * getResources().getDisplayMetrics().density;
                canvas.drawCircle(c.cx, c.cy, c.r, clear);
                if (c.border) canvas.drawCircle(c.cx, c.cy, c.r, stroke);
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent e) {
            if (e.getAction() != MotionEvent.ACTION_UP) return true;
            for (Circle c : circles) {
                if (c.click != null && Math.hypot(e.getX() - c.cx, e.getY() - c.cy) <= c.r) c.click.onClick(c.view);
            }
            dismiss();
            return true;
        }
    }
}
