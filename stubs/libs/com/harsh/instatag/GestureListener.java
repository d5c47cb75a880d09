// Stand-in for InstaTag's GestureListener: a SimpleOnGestureListener that takes every touch stream (onDown true).
package com.harsh.instatag;

import android.view.GestureDetector;
import android.view.MotionEvent;

public abstract class GestureListener extends GestureDetector.SimpleOnGestureListener {
    @Override
    public boolean onDown(MotionEvent e) { return true; }
}
