// Stand-in for com.ortiz.touchview.TouchImageView (not served here): an AppCompatImageView, usable
// from layout XML, that fits its image into the view and lets the user pinch-zoom it between 1x and
// setMaxZoom(float) (3x until set), dragging it with one finger while zoomed. Zoom and pan live in
// the image matrix; a new image or a new view size starts again at 1x.
package com.ortiz.touchview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Unlike the library's TouchImageView, this one has no double-tap zoom, no fling after a drag and
 * no setZoom or scroll-position methods. Only a pinch and a one-finger drag change the view.
 */
public class TouchImageView extends AppCompatImageView {
    private static final float MIN_ZOOM = 1f;

    // Fields are set in init(), after the super constructor, which may already set an image.
    private Matrix fitMatrix;
    private Matrix zoomMatrix;
    private ScaleGestureDetector scaleDetector;
    private float maxZoom;
    private float currentZoom;
    private float lastX;
    private float lastY;

    public TouchImageView(Context context) {
        super(context);
        init(context);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TouchImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        fitMatrix = new Matrix();
        zoomMatrix = new Matrix();
        maxZoom = 3f;
        currentZoom = MIN_ZOOM;
        scaleDetector = new ScaleGestureDetector(context,
                new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                    @Override
                    public boolean onScale(ScaleGestureDetector detector) {
                        zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                        return true;
                    }
                });
        setScaleType(ScaleType.MATRIX);
        resetZoom();
    }

    /** The largest zoom a pinch reaches; below 1 counts as 1. Lowers the current zoom if above it. */
    public void setMaxZoom(float max) {
        maxZoom = Math.max(MIN_ZOOM, max);
        if (currentZoom > maxZoom) {
            zoomBy(maxZoom / currentZoom, getWidth() / 2f, getHeight() / 2f);
        }
    }

    public float getMaxZoom() {
        return maxZoom;
    }

    /** 1 when the image just fits the view, up to getMaxZoom(). */
    public float getCurrentZoom() {
        return currentZoom;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        resetZoom();
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        resetZoom();
    }

    @Override
    public void setImageURI(Uri uri) {
        super.setImageURI(uri);
        resetZoom();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        resetZoom();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_POINTER_UP: {
                // Go on dragging from the finger that stays down.
                int stays = event.getActionIndex() == 0 ? 1 : 0;
                lastX = event.getX(stays);
                lastY = event.getY(stays);
                break;
            }
            case MotionEvent.ACTION_MOVE:
                if (!scaleDetector.isInProgress() && event.getPointerCount() == 1) {
                    panBy(event.getX() - lastX, event.getY() - lastY);
                }
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
                // Any touch shorter than 200 ms counts as a click here, however far the finger
                // moved. The library instead clicks on a single tap confirmed by its
                // GestureDetector, which waits to rule out a double tap.
                if (event.getEventTime() - event.getDownTime() < 200) {
                    performClick();
                }
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    private void resetZoom() {
        if (fitMatrix == null) {
            return;
        }
        currentZoom = MIN_ZOOM;
        zoomMatrix.reset();
        fitMatrix.reset();
        Drawable d = getDrawable();
        int vw = viewWidth();
        int vh = viewHeight();
        if (d != null && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0 && vw > 0 && vh > 0) {
            float dw = d.getIntrinsicWidth();
            float dh = d.getIntrinsicHeight();
            float scale = Math.min(vw / dw, vh / dh);
            fitMatrix.setScale(scale, scale);
            fitMatrix.postTranslate((vw - dw * scale) / 2f, (vh - dh * scale) / 2f);
        }
        applyMatrix();
    }

    private void zoomBy(float factor, float focusX, float focusY) {
        float target = Math.max(MIN_ZOOM, Math.min(maxZoom, currentZoom * factor));
        float applied = target / currentZoom;
        currentZoom = target;
        zoomMatrix.postScale(applied, applied, focusX - getPaddingLeft(), focusY - getPaddingTop());
        keepInView();
        applyMatrix();
    }

    private void panBy(float dx, float dy) {
        if (currentZoom <= MIN_ZOOM) {
            return;
        }
        zoomMatrix.postTranslate(dx, dy);
        keepInView();
        applyMatrix();
    }

    /** An image smaller than the view stays centred; a larger one leaves no gap at its edges. */
    private void keepInView() {
        Drawable d = getDrawable();
        if (d == null) {
            return;
        }
        Matrix total = new Matrix(fitMatrix);
        total.postConcat(zoomMatrix);
        RectF r = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        total.mapRect(r);
        zoomMatrix.postTranslate(correction(r.left, r.right, viewWidth()),
                correction(r.top, r.bottom, viewHeight()));
    }

    private static float correction(float start, float end, int size) {
        if (end - start <= size) {
            return (size - (end - start)) / 2f - start;
        }
        if (start > 0) {
            return -start;
        }
        if (end < size) {
            return size - end;
        }
        return 0f;
    }

    private void applyMatrix() {
        Matrix total = new Matrix(fitMatrix);
        total.postConcat(zoomMatrix);
        setImageMatrix(total);
    }

    private int viewWidth() {
        return getWidth() - getPaddingLeft() - getPaddingRight();
    }

    private int viewHeight() {
        return getHeight() - getPaddingTop() - getPaddingBottom();
    }
}
