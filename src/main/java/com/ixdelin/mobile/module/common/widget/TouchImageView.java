/*
 * Shows a drawable fitted into the padded content area and lets gestures zoom and pan it by
 * combining two matrices. fit() puts the centred fit into baseMatrix whenever the drawable or the
 * view size changes, and gestures change zoomMatrix and zoom. apply() multiplies the two into
 * drawMatrix, shifts the result so the picture is centred or edge to edge, and hands it to
 * ImageView. A new drawable starts again at 1x. While zoomed, touches are kept from the parent so
 * drags pan the picture.
 */
package com.ixdelin.mobile.module.common.widget;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An ImageView that fits its picture and lets the user zoom it with two fingers or a double tap
 * (1x to 4x) and pan the zoomed picture. A single tap clicks, a long press long-clicks.
 */
public class TouchImageView extends ImageView {
    /**
     * zoomBy clamps zoom times the pinch factor into 1 to MAX_SCALE, relative to the fitted size.
     */
    private static final float MAX_SCALE = 4f;

    /**
     * The centred fit of the drawable into the content box, applied first.
     */
    private final Matrix baseMatrix = new Matrix();
    /**
     * The user's zoom and pan, applied after baseMatrix in view coordinates; apply() also adds its
     * edge corrections here.
     */
    private final Matrix zoomMatrix = new Matrix();
    /**
     * baseMatrix then zoomMatrix, reused for every update and handed to setImageMatrix.
     */
    private final Matrix drawMatrix = new Matrix();
    /**
     * The scale held in zoomMatrix; it stays between 1 and MAX_SCALE, and 1 means zoomMatrix is
     * reset.
     */
    private float zoom = 1f;
    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;

    public TouchImageView(Context context) {
        super(context);
        init(context);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // The factor is relative to the previous scale event, so zoom builds up step by
                // step around the fingers' focus.
                zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // This callback waits for the double-tap timeout, so a double tap zooms without
                // also clicking.
                return performClick();
            }

            @Override
            public void onLongPress(MotionEvent e) {
                performLongClick();
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // A double tap toggles. Any zoom above 1x goes back to the fit, and at 1x it zooms
                // to 2x around the tapped point; for example, 1.5x resets to 1x.
                if (zoom > 1f) {
                    zoomMatrix.reset();
                    zoom = 1f;
                    apply();
                } else {
                    zoomBy(2f, e.getX(), e.getY());
                }
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (zoom > 1f) {
                    // distanceX is the previous position minus the current one, so negating it
                    // moves the picture with the finger; apply() then pulls it back to the edges.
                    zoomMatrix.postTranslate(-distanceX, -distanceY);
                    apply();
                }
                return true;
            }
        });
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        if (zoomMatrix == null) return; // called by ImageView's constructor
        zoomMatrix.reset();
        zoom = 1f;
        // A new picture starts unzoomed, fitted to the view.
        fit();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fit();
    }

    private void fit() {
        Drawable d = getDrawable();
        if (baseMatrix == null) return;
        int vw = getWidth() - getPaddingLeft() - getPaddingRight();
        int vh = getHeight() - getPaddingTop() - getPaddingBottom();
        // Without a laid-out content area or a drawable with an intrinsic size (a colour drawable
        // reports -1), the previous matrix is kept.
        if (d == null || vw <= 0 || vh <= 0 || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) return;
        // CENTER scales uniformly so the whole picture fits, then centres it; for example,
        // 1000x500 in 500x500 becomes 500x250 at y offset 125.
        baseMatrix.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
                new RectF(0, 0, vw, vh), Matrix.ScaleToFit.CENTER);
        // setImageMatrix only takes effect in MATRIX scale type.
        super.setScaleType(ScaleType.MATRIX);
        apply();
    }

    private void zoomBy(float factor, float focusX, float focusY) {
        // Clamps the target, then recomputes factor so the matrix scale stays equal to zoom; for
        // example, zoom 3 with factor 2 gives target 4 and factor 4/3.
        float target = Math.max(1f, Math.min(MAX_SCALE, zoom * factor));
        factor = target / zoom;
        zoom = target;
        zoomMatrix.postScale(factor, factor, focusX, focusY);
        // A reset at 1x drops leftover pan and float drift, so the picture returns exactly to the
        // fit.
        if (zoom == 1f) zoomMatrix.reset();
        apply();
    }

    /** Keeps the zoomed picture over the view: no empty margin where it is larger than the view. */
    private void apply() {
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(zoomMatrix);
        Drawable d = getDrawable();
        if (d != null) {
            RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            drawMatrix.mapRect(rect);
            float dx = 0, dy = 0;
            int vw = getWidth() - getPaddingLeft() - getPaddingRight();
            int vh = getHeight() - getPaddingTop() - getPaddingBottom();
            // For each axis, a picture no larger than the content is centred, and a larger one has
            // a gap at its near edge closed; for example, with vw 500, left 20 and right 820, dx
            // is -20.
            if (rect.width() <= vw) dx = (vw - rect.width()) / 2 - rect.left;
            else if (rect.left > 0) dx = -rect.left;
            else if (rect.right < vw) dx = vw - rect.right;
            if (rect.height() <= vh) dy = (vh - rect.height()) / 2 - rect.top;
            else if (rect.top > 0) dy = -rect.top;
            else if (rect.bottom < vh) dy = vh - rect.bottom;
            // The correction also goes into zoomMatrix, so the next gesture starts from the
            // corrected position.
            zoomMatrix.postTranslate(dx, dy);
            drawMatrix.postTranslate(dx, dy);
        }
        setImageMatrix(drawMatrix);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Both detectors see every event, so pinch, taps and scrolls are recognised together.
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        // Only while zoomed; at 1x a parent such as a pager can still take the swipe.
        if (zoom > 1f && getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        // Consuming every event keeps the gesture stream coming; clicks come from the tap
        // callbacks through performClick.
        return true;
    }
}
