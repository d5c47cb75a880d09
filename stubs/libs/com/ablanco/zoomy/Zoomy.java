// Stand-in for Zoomy (not served): the registered view zooms with a pinch (springing back on release) and reports
// tap, long press and double tap to the listeners.
package com.ablanco.zoomy;

import android.app.Activity;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

public class Zoomy {
    public static class Builder {
        private final Activity activity;
        private View target;
        private TapListener tap;
        private LongPressListener longPress;
        private DoubleTapListener doubleTap;

        public Builder(Activity activity) { this.activity = activity; }

        public Builder target(View view) { target = view; return this; }

        public Builder tapListener(TapListener l) { tap = l; return this; }

        public Builder longPressListener(LongPressListener l) { longPress = l; return this; }

        public Builder doubleTapListener(DoubleTapListener l) { doubleTap = l; return this; }

        public void register() {
            View v = target;
            GestureDetector gestures = new GestureDetector(activity, new GestureDetector.SimpleOnGestureListener() {
                @Override public boolean onDown(MotionEvent e) { return true; }

                @Override public boolean onSingleTapConfirmed(MotionEvent e) { if (tap != null) tap.onTap(v); return true; }

                @Override public void onLongPress(MotionEvent e) { if (longPress != null) longPress.onLongPress(v); }

                @Override public boolean onDoubleTap(MotionEvent e) { if (doubleTap != null) doubleTap.onDoubleTap(v); return true; }
            });
            ScaleGestureDetector scale = new ScaleGestureDetector(activity, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                @Override
                public boolean onScale(ScaleGestureDetector d) {
                    // This scales the registered view in place, clamped to 1x to 4x, and release
                    // springs it back to 1x in 200 ms; the Zoomy library instead zooms a copy of
                    // the view drawn over the activity's window.
                    float s = Math.max(1f, Math.min(4f, v.getScaleX() * d.getScaleFactor()));
                    v.setScaleX(s);
                    v.setScaleY(s);
                    return true;
                }
            });
            v.setOnTouchListener((view, event) -> {
                scale.onTouchEvent(event);
                if (!scale.isInProgress()) gestures.onTouchEvent(event);
                int action = event.getActionMasked();
                if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) view.animate().scaleX(1f).scaleY(1f).setDuration(200).start();
                if (event.getPointerCount() > 1) view.getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            });
        }
    }
}
