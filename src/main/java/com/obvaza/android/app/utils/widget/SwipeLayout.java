/*
 * Each child is placed by its horizontal gravity relative to the content slot, which offset
 * shifts. The left panel sits just left of the slot and the right panel just right of it, so
 * changing offset slides all of them together. Touch handling records the down point. A drag
 * starts once horizontal travel passes the touch slop and would actually change offset; the row
 * then follows the finger within clamp(). On release, offset is animated through its property
 * setter to fully open or closed.
 */
package com.obvaza.android.app.utils.widget;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Swipe-to-reveal row. The child with android:layout_gravity left (or start) is the left panel,
 * the one with right (or end) the right panel, the other the content. Dragging the content right
 * reveals the left panel (offset > 0), dragging it left the right panel (offset < 0); on release
 * it settles open or closed. Java so listener overrides may take SwipeLayout or SwipeLayout?.
 * Clamp and sticky edges are not configured, so only onBeginSwipe is ever called.
 */
public class SwipeLayout extends FrameLayout {

    public interface OnSwipeListener {
        void onBeginSwipe(SwipeLayout swipeLayout, boolean moveToRight);

        void onSwipeClampReached(SwipeLayout swipeLayout, boolean moveToRight);

        void onLeftStickyEdge(SwipeLayout swipeLayout, boolean moveToRight);

        void onRightStickyEdge(SwipeLayout swipeLayout, boolean moveToRight);
    }

    /**
     * Which edge a child belongs to, as returned by side().
     */
    private static final int CENTER = 0, LEFT = 1, RIGHT = 2;
    private OnSwipeListener listener;
    private boolean leftSwipeEnabled = true;
    private boolean rightSwipeEnabled = true;
    /**
     * Horizontal shift of every child in pixels; 0 means closed.
     */
    private int offset;
    private float downX, downY;
    /**
     * The offset at the down event. Drags are measured from it, so a row that is already open
     * continues from where it is.
     */
    private int downOffset;
    private boolean dragging;
    /**
     * The running settle animation; it is cancelled when a new drag starts or reset() is called.
     */
    private ObjectAnimator settle;
    private final int touchSlop;

    public SwipeLayout(Context context) {
        this(context, null);
    }

    public SwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnSwipeListener(OnSwipeListener listener) {
        this.listener = listener;
    }

    public void setLeftSwipeEnabled(boolean enabled) {
        leftSwipeEnabled = enabled;
    }

    public boolean isRightSwipeEnabled() {
        return rightSwipeEnabled;
    }

    public void setRightSwipeEnabled(boolean enabled) {
        rightSwipeEnabled = enabled;
    }

    /** Closes the row at once. */
    public void reset() {
        if (settle != null) settle.cancel();
        setOffset(0);
    }

    public int getOffset() {
        return offset;
    }

    public void setOffset(int offset) {
        // ObjectAnimator also drives this setter by the name "offset" in release(), so it must
        // stay public with an int parameter.
        this.offset = offset;
        place();
    }

    private int side(View child) {
        int g = ((LayoutParams) child.getLayoutParams()).gravity;
        // A child without gravity is the content.
        if (g == LayoutParams.UNSPECIFIED_GRAVITY) return CENTER;
        // Resolves start and end against the layout direction, then keeps only the horizontal
        // bits.
        g = Gravity.getAbsoluteGravity(g, getLayoutDirection()) & Gravity.HORIZONTAL_GRAVITY_MASK;
        return g == Gravity.LEFT ? LEFT : g == Gravity.RIGHT ? RIGHT : CENTER;
    }

    private int panelWidth(int which) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // The first visible child on that side gives the width; a side with no visible panel
            // has width 0.
            if (child.getVisibility() != GONE && side(child) == which) return child.getMeasuredWidth();
        }
        return 0;
    }

    private void place() {
        int l = getPaddingLeft() + offset;
        int r = getWidth() - getPaddingRight() + offset;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) continue;
            int w = child.getMeasuredWidth();
            int side = side(child);
            // Example: width 400, no padding, offset 60 and a left panel 80 wide. The panel spans
            // -20 to 60, the content 60 to 460, and the right panel starts at 460.
            int left = side == LEFT ? l - w : side == RIGHT ? r : l;
            // Children keep their measured size and all sit at the top padding; vertical gravity
            // is ignored.
            child.layout(left, getPaddingTop(), left + w, getPaddingTop() + child.getMeasuredHeight());
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        place();
    }

    private int clamp(int value) {
        // A disabled side leaves no room, so the offset cannot pass 0 toward it.
        int max = leftSwipeEnabled ? panelWidth(LEFT) : 0;
        int min = rightSwipeEnabled ? -panelWidth(RIGHT) : 0;
        // The range min to max is widened to include the current offset, so a row left outside the
        // range is not snapped back and can only move toward the range. With max 80, min -120 and
        // offset 0, a value of 150 gives 80 and -200 gives -120.
        return Math.max(Math.min(min, offset), Math.min(Math.max(max, offset), value));
    }

    private boolean startDrag(MotionEvent ev) {
        float dx = ev.getX() - downX;
        // A drag starts only when the move is past the slop, more horizontal than vertical, and
        // would change the offset. A left swipe on a closed row with no right panel fails the last
        // test and leaves the gesture to others.
        if (!isEnabled() || Math.abs(dx) < touchSlop || Math.abs(dx) < Math.abs(ev.getY() - downY)
                || clamp(downOffset + (int) dx) == downOffset) return false;
        dragging = true;
        if (settle != null) settle.cancel();
        // Stops parents such as a scrolling list from taking the gesture once the row owns it.
        if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
        // dx > 0 means the content moves right, toward revealing the left panel.
        if (listener != null) listener.onBeginSwipe(this, dx > 0);
        return true;
    }

    private void release() {
        dragging = false;
        int target = 0;
        // The row opens when dragged past half the panel width and closes otherwise. With a left
        // panel 80 wide, offset 41 opens and offset 40 closes.
        if (offset > 0 && offset > panelWidth(LEFT) / 2) target = panelWidth(LEFT);
        if (offset < 0 && -offset > panelWidth(RIGHT) / 2) target = -panelWidth(RIGHT);
        // Animates over 200 ms by calling setOffset on each frame.
        settle = ObjectAnimator.ofInt(this, "offset", offset, target).setDuration(200);
        settle.start();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                downOffset = offset;
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!dragging) startDrag(ev);
                break;
        }
        // Once dragging starts, returning true sends the children ACTION_CANCEL, and the following
        // events come to onTouchEvent.
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                downOffset = offset;
                dragging = false;
                // The frame still sees the down, so its press and click handling work. Returning
                // true keeps the rest of the gesture coming here.
                super.onTouchEvent(ev);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && startDrag(ev)) {
                    // When a drag starts during this view's own handling, a copied event turned
                    // into a cancel ends the frame's pending press or click.
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.onTouchEvent(cancel);
                    cancel.recycle();
                }
                if (dragging) {
                    // The offset follows the finger from the down position, always through clamp.
                    setOffset(clamp(downOffset + (int) (ev.getX() - downX)));
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    release();
                    return true;
                }
                break;
        }
        // Moves before a drag and releases without one pass to the frame, so a tap still clicks.
        super.onTouchEvent(ev);
        return true;
    }
}
