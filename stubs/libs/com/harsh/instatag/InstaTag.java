// Stand-in for InstaTag (custom fork, not served): an image with user-name tags laid over it. Tags are stored with the
// view size they were placed in and scaled to the current size; taps are reported through PhotoEvent, a tap on a
// tag removes it while tags can be added, and animateLike pops the like drawable in the middle.
package com.harsh.instatag;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import java.util.ArrayList;

public class InstaTag extends FrameLayout {
    public interface PhotoEvent {
        void singleTapConfirmedAndRootIsInTouch(int x, int y);

        boolean onSingleTapEvent(MotionEvent e);

        boolean onDoubleTap(MotionEvent e);

        boolean onDoubleTapEvent(MotionEvent e);

        void onLongPress(MotionEvent e);
    }

    private final ImageView tagImageView, likeView;
    private final ArrayList<TagUser> tags = new ArrayList<>();
    private final ArrayList<View> tagViews = new ArrayList<>();
    private final GestureDetector detector;
    private boolean canWeAddTags, tagsShown = true;
    private PhotoEvent photoEvent;

    public InstaTag(Context context) { this(context, null); }

    public InstaTag(Context context, AttributeSet attrs) {
        super(context, attrs);
        tagImageView = new ImageView(context);
        tagImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(tagImageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        likeView = new ImageView(context);
        likeView.setVisibility(GONE);
        int size = (int) (96 * getResources().getDisplayMetrics().density);
        addView(likeView, new LayoutParams(size, size, Gravity.CENTER));
        detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override public boolean onDown(MotionEvent e) { return true; }

            @Override public boolean onSingleTapUp(MotionEvent e) { return photoEvent != null && photoEvent.onSingleTapEvent(e); }

            @Override public boolean onSingleTapConfirmed(MotionEvent e) {
                if (photoEvent != null && canWeAddTags) photoEvent.singleTapConfirmedAndRootIsInTouch((int) e.getX(), (int) e.getY());
                return true;
            }

            @Override public boolean onDoubleTap(MotionEvent e) { return photoEvent != null && photoEvent.onDoubleTap(e); }

            @Override public boolean onDoubleTapEvent(MotionEvent e) { return photoEvent != null && photoEvent.onDoubleTapEvent(e); }

            @Override public void onLongPress(MotionEvent e) { if (photoEvent != null) photoEvent.onLongPress(e); }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) { return detector.onTouchEvent(event); }

    public ImageView getTagImageView() { return tagImageView; }

    public boolean getCanWeAddTags() { return canWeAddTags; }

    public void setCanWeAddTags(boolean can) { canWeAddTags = can; }

    public void setTaggedPhotoEvent(PhotoEvent event) { photoEvent = event; }

    public void setLikeDrawable(Drawable d) { likeView.setImageDrawable(d); }

    public void setLikeColor(int color) {
        if (color == Color.TRANSPARENT) likeView.clearColorFilter();
        else likeView.setColorFilter(color, PorterDuff.Mode.SRC_IN);
    }

    public ArrayList<TagUser> getTags() { return tags; }

    public void addTag(int x, int y, String name, String id, int height, int width, int deviceType) {
        TagUser t = new TagUser();
        t.setTagId(tags.size() + 1);
        t.setPositionX(x);
        t.setPositionY(y);
        t.setUserName(name);
        t.setUserId(id);
        t.setHeight(height);
        t.setWidth(width);
        t.setDeviceType(deviceType);
        tags.add(t);
        showTag(t, getWidth(), getHeight());
    }

    public void addTagViewFromTags(ArrayList<TagUser> list, int width, int height) {
        if (list == null) return;
        for (TagUser t : list) {
            tags.add(t);
            showTag(t, width, height);
        }
    }

    private void showTag(TagUser t, int width, int height) {
        float x = t.getWidth() > 0 && width > 0 ? t.getPositionX() * width / t.getWidth() : t.getPositionX();
        float y = t.getHeight() > 0 && height > 0 ? t.getPositionY() * height / t.getHeight() : t.getPositionY();
        TextView label = new TextView(getContext());
        label.setText(t.getUserName());
        label.setTextColor(Color.WHITE);
        label.setBackgroundColor(0xB0000000);
        int pad = (int) (6 * getResources().getDisplayMetrics().density);
        label.setPadding(pad, pad / 2, pad, pad / 2);
        label.setX(x);
        label.setY(y);
        label.setVisibility(tagsShown ? VISIBLE : GONE);
        label.setOnClickListener(v -> {
            if (!canWeAddTags) return;
            tags.remove(t);
            tagViews.remove(v);
            removeView(v);
        });
        tagViews.add(label);
        addView(label, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void showTags() { setTagsVisible(true); }

    public void hideTags() { setTagsVisible(false); }

    private void setTagsVisible(boolean shown) {
        tagsShown = shown;
        for (View v : tagViews) v.setVisibility(shown ? VISIBLE : GONE);
    }

    public void animateLike() {
        likeView.setVisibility(VISIBLE);
        likeView.setScaleX(0f);
        likeView.setScaleY(0f);
        likeView.setAlpha(1f);
        likeView.animate().scaleX(1f).scaleY(1f).setStartDelay(0).setDuration(300).withEndAction(() ->
                likeView.animate().alpha(0f).setStartDelay(300).setDuration(300).withEndAction(() -> likeView.setVisibility(GONE))).start();
    }
}
