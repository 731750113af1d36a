/*
 * Drives the displayed image entirely through one Matrix used as the image matrix. fitImage resets
 * that matrix to a centred fit whenever the bitmap or the view size changes. Pinch gestures
 * multiply it around the pinch focus and keep the overall zoom between the two limits. One-finger
 * drags translate it, but only while the image is zoomed in. The scale field tracks the zoom
 * relative to the fitted image, which the matrix alone does not expose.
 */
package com.selvatro.safetyfirst_android.customviews;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * Image preview that fits the image in the view, zooms with two fingers (up to 4x) and pans with
 * one finger while zoomed in.
 */
public class CustomZoomImageView extends AppCompatImageView {

    private static final float MIN_SCALE = 1f;
    private static final float MAX_SCALE = 4f;

    private final Matrix matrix = new Matrix();
    private final ScaleGestureDetector scaleDetector;
    /**
     * This is the zoom relative to the fitted image, not the matrix's absolute scale. 1 always
     * means fitted, whatever the image's size.
     */
    private float scale = MIN_SCALE;
    private float lastX;
    private float lastY;

    public CustomZoomImageView(Context context) {
        this(context, null);
    }

    public CustomZoomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Only the MATRIX scale type applies the matrix passed to setImageMatrix; every other
        // scale type ignores it.
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleListener());
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        // Only this setter refits the image. Setting a drawable or a resource directly keeps the
        // old matrix.
        super.setImageBitmap(bm);
        fitImage();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitImage();
    }

    /**
     * Shows the whole image centred, unzoomed.
     */
    private void fitImage() {
        Drawable drawable = getDrawable();
        // Before layout the width is 0, so nothing is done here; onSizeChanged calls this again
        // once the size is known.
        if (drawable == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        // Example: a 2000×1000 image in a 1000×800 view is scaled by 0.5 to 1000×500. It is then
        // moved down 150 px to centre it vertically.
        matrix.setRectToRect(new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()),
                new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        scale = MIN_SCALE;
        setImageMatrix(matrix);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector sees each event first, so isInProgress below already reflects this event.
        scaleDetector.onTouchEvent(event);

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (!scaleDetector.isInProgress() && scale > MIN_SCALE) {
                    matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
                    setImageMatrix(matrix);
                }
                // The last position is updated even when no pan happens. A drag that starts after
                // zooming in then moves from the current finger position instead of jumping.
                lastX = event.getX();
                lastY = event.getY();
                break;
        }
        return true;
    }

    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // Example: scale 3.5 and factor 1.3 give 4.55, which is clamped to 4. The matrix is
            // then scaled by 4/3.5, about 1.143.
            float newScale = Math.max(MIN_SCALE, Math.min(MAX_SCALE, scale * detector.getScaleFactor()));
            if (newScale == MIN_SCALE) {
                // Back at the start: centred again rather than left off-centre by the pan.
                fitImage();
            } else {
                // The factor is a ratio because the matrix already holds the previous zoom.
                // Scaling around the focus keeps the point under the fingers fixed.
                matrix.postScale(newScale / scale, newScale / scale, detector.getFocusX(), detector.getFocusY());
                scale = newScale;
                setImageMatrix(matrix);
            }
            return true;
        }
    }
}
