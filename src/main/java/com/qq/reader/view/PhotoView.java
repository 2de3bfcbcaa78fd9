package com.qq.reader.view;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An image view that can be zoomed with two fingers (between 1x and 3x of the fitted picture)
 * while enabled; disabled, it shows the picture as its scale type lays it out.
 */
public class PhotoView extends AppCompatImageView {

    private static final float MAX_SCALE = 3f;
    private final ScaleGestureDetector scaleDetector;
    private final Matrix baseMatrix = new Matrix();
    private final Matrix zoomMatrix = new Matrix();
    private float scale = 1f;
    private boolean zoomEnabled;
    private ScaleType plainScaleType;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float next = Math.max(1f, Math.min(MAX_SCALE, scale * detector.getScaleFactor()));
                float factor = next / scale;
                scale = next;
                zoomMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                applyMatrix();
                return true;
            }
        });
    }

    /** Zoom follows the fingers from now on; the picture starts from its fitted layout. */
    public void enable() {
        zoomEnabled = true;
        plainScaleType = getScaleType();
        baseMatrix.set(getImageMatrix());
        zoomMatrix.reset();
        scale = 1f;
    }

    /** Back to the plain layout of the scale type, without zoom. */
    public void disable() {
        zoomEnabled = false;
        zoomMatrix.reset();
        scale = 1f;
        if (plainScaleType == ScaleType.MATRIX) {
            setImageMatrix(baseMatrix);
        } else if (plainScaleType != null) {
            setScaleType(plainScaleType);
        }
    }

    /** Drops the zoom the fingers made; the picture shows at its fitted size again. */
    public void resetZoom() {
        zoomMatrix.reset();
        scale = 1f;
        if (zoomEnabled) {
            applyMatrix();
        }
    }

    private void applyMatrix() {
        Matrix m = new Matrix(baseMatrix);
        m.postConcat(zoomMatrix);
        setScaleType(ScaleType.MATRIX);
        setImageMatrix(m);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (zoomEnabled && getDrawable() != null) {
            scaleDetector.onTouchEvent(event);
            if (scaleDetector.isInProgress() || event.getPointerCount() > 1) {
                return true;
            }
            super.onTouchEvent(event);
            return true;
        }
        return super.onTouchEvent(event);
    }
}
