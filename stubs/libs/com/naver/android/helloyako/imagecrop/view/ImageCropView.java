// Stand-in for helloyako ImageCropView (not served): the image fills a centered square crop frame and can be dragged and
// pinch-zoomed under it; getCroppedImage returns the part of the bitmap inside the frame. Grid modes 1 draw the
// frame's 3x3 inner lines and its outer border; outside the frame is dimmed.
package com.naver.android.helloyako.imagecrop.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

public class ImageCropView extends ImageView {
    private final Matrix matrix = new Matrix();
    private final RectF crop = new RectF();
    private final Paint line = new Paint(), dim = new Paint();
    private final ScaleGestureDetector scaler;
    private Bitmap bitmap;
    private int gridInnerMode, gridOuterMode;
    private float lastX, lastY;

    public ImageCropView(Context context) { this(context, null); }

    public ImageCropView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        line.setColor(Color.WHITE);
        line.setStrokeWidth(getResources().getDisplayMetrics().density);
        line.setStyle(Paint.Style.STROKE);
        dim.setColor(0x99000000);
        scaler = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector d) {
                matrix.postScale(d.getScaleFactor(), d.getScaleFactor(), d.getFocusX(), d.getFocusY());
                keepCovered();
                return true;
            }
        });
    }

    public void setGridInnerMode(int mode) { gridInnerMode = mode; invalidate(); }

    public void setGridOuterMode(int mode) { gridOuterMode = mode; invalidate(); }

    @Override
    public void setImageBitmap(Bitmap bm) {
        bitmap = bm;
        super.setImageBitmap(bm);
        fit();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fit();
    }

    private void updateCrop() {
        float side = Math.min(getWidth(), getHeight());
        crop.set((getWidth() - side) / 2, (getHeight() - side) / 2, (getWidth() + side) / 2, (getHeight() + side) / 2);
    }

    private void fit() {
        updateCrop();
        matrix.reset();
        if (bitmap != null && !crop.isEmpty()) {
            float s = Math.max(crop.width() / bitmap.getWidth(), crop.height() / bitmap.getHeight());
            matrix.postScale(s, s);
            matrix.postTranslate(crop.centerX() - bitmap.getWidth() * s / 2, crop.centerY() - bitmap.getHeight() * s / 2);
        }
        setImageMatrix(matrix);
    }

    private void keepCovered() {
        if (bitmap == null) return;
        RectF img = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        matrix.mapRect(img);
        if (img.width() < crop.width() || img.height() < crop.height()) {
            float s = Math.max(crop.width() / img.width(), crop.height() / img.height());
            matrix.postScale(s, s, crop.centerX(), crop.centerY());
            img.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
            matrix.mapRect(img);
        }
        matrix.postTranslate(Math.min(0, crop.left - img.left) + Math.max(0, crop.right - img.right),
                Math.min(0, crop.top - img.top) + Math.max(0, crop.bottom - img.bottom));
        setImageMatrix(matrix);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        scaler.onTouchEvent(e);
        if (e.getActionMasked() == MotionEvent.ACTION_MOVE && !scaler.isInProgress() && e.getPointerCount() == 1) {
            matrix.postTranslate(e.getX() - lastX, e.getY() - lastY);
            keepCovered();
        }
        lastX = e.getX();
        lastY = e.getY();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (crop.isEmpty()) return;
        canvas.drawRect(0, 0, getWidth(), crop.top, dim);
        canvas.drawRect(0, crop.bottom, getWidth(), getHeight(), dim);
        canvas.drawRect(0, crop.top, crop.left, crop.bottom, dim);
        canvas.drawRect(crop.right, crop.top, getWidth(), crop.bottom, dim);
        if (gridOuterMode == 1) canvas.drawRect(crop, line);
        if (gridInnerMode == 1) {
            for (int i = 1; i < 3; i++) {
                float x = crop.left + crop.width() * i / 3, y = crop.top + crop.height() * i / 3;
                canvas.drawLine(x, crop.top, x, crop.bottom, line);
                canvas.drawLine(crop.left, y, crop.right, y, line);
            }
        }
    }

    public Bitmap getCroppedImage() {
        if (bitmap == null) return null;
        RectF r = new RectF();
        if (crop.isEmpty()) {
            int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
            r.set((bitmap.getWidth() - side) / 2f, (bitmap.getHeight() - side) / 2f, (bitmap.getWidth() + side) / 2f, (bitmap.getHeight() + side) / 2f);
        } else {
            Matrix inverse = new Matrix();
            matrix.invert(inverse);
            inverse.mapRect(r, crop);
        }
        int left = Math.max(0, Math.round(r.left)), top = Math.max(0, Math.round(r.top));
        int w = Math.min(bitmap.getWidth() - left, Math.round(r.width())), h = Math.min(bitmap.getHeight() - top, Math.round(r.height()));
        return Bitmap.createBitmap(bitmap, left, top, Math.max(1, w), Math.max(1, h));
    }
}
