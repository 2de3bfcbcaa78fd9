/*
 * Lets the user pan and pinch-zoom an image under a centred focus frame, then exports the part
 * under that frame. fitImage sets the frame and a covering scale whenever the view size, the
 * drawable or the focus size changes. Touch handling posts translations or pivoted scales onto the
 * shared imageMatrix, and keepFrameCovered corrects the matrix after every move. onDraw dims
 * everything outside the frame. getCropBitmap reuses the same matrix, shifted to the frame's
 * corner and scaled to the output size. saveBitmapToFile writes that bitmap on a worker thread and
 * reports back through the main-thread handler, with the saving flag blocking overlapping saves.
 */
package com.qq.reader.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * An image the user moves and pinches under a fixed focus frame (a rectangle or a circle of the
 * given focus size, centred in the view); {@link #saveBitmapToFile} cuts out what lies under the
 * frame, scales it to the output size and writes it as a JPEG, telling the listener on the main
 * thread.
 */
public class CropImageView extends AppCompatImageView {

    public enum Style {
        RECTANGLE, CIRCLE
    }

    /** Told where the cut-out was written, or that writing it failed. */
    public interface OnBitmapSaveCompleteListener {
        void onBitmapSaveSuccess(File file);

        void onBitmapSaveError(File file);
    }

    /**
     * Zoom cap, as a multiple of minScale (the scale that just covers the frame). With a minimum
     * of 0.5, the image may grow to 2.0 but no further.
     */
    private static final float MAX_SCALE = 4f;

    /**
     * The only record of where the image sits. The touch code posts changes onto it,
     * setImageMatrix applies it, and getCropBitmap copies it.
     */
    private final Matrix imageMatrix = new Matrix();
    private final RectF focusRect = new RectF();
    private final Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path focusPath = new Path();
    /**
     * Position of the panning finger at the previous event. It is reset on down, and on pointer up
     * it moves to the finger that stays, so the pan does not jump.
     */
    private final PointF lastPoint = new PointF();
    private Style style = Style.RECTANGLE;
    private int focusWidth = 250;
    private int focusHeight = 250;
    /**
     * Finger gap at the previous pinch step. pinching is true from a second pointer down until a
     * pointer lifts, and saving is true while a worker writes.
     */
    private float lastDistance;
    private boolean pinching;
    private boolean saving;
    private OnBitmapSaveCompleteListener listener;
    /**
     * Bound to the main looper, so the save result and the reset of saving run on the UI thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CropImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // setImageMatrix only takes effect with the MATRIX scale type; any other type would place
        // the image itself.
        setScaleType(ScaleType.MATRIX);
        maskPaint.setColor(0xAF000000);
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(2f);
    }

    public void setFocusStyle(Style style) {
        // Null falls back to a rectangle.
        this.style = style == null ? Style.RECTANGLE : style;
        invalidate();
    }

    public Style getFocusStyle() {
        return style;
    }

    public void setFocusWidth(int width) {
        // Refitting discards any pan or zoom the user made.
        this.focusWidth = width;
        fitImage();
    }

    public int getFocusWidth() {
        return focusWidth;
    }

    public void setFocusHeight(int height) {
        this.focusHeight = height;
        fitImage();
    }

    public int getFocusHeight() {
        return focusHeight;
    }

    public void setOnBitmapSaveCompleteListener(OnBitmapSaveCompleteListener listener) {
        this.listener = listener;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        fitImage();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitImage();
    }

    /** Centres the focus frame and scales the image so that it just covers the frame. */
    private void fitImage() {
        int w = getWidth();
        int h = getHeight();
        if (w == 0 || h == 0) {
            return;
        }
        // The frame is clamped to the view: a focus width of 250 in a 200-wide view gives fw 200.
        float fw = Math.min(focusWidth, w);
        float fh = Math.min(focusHeight, h);
        focusRect.set((w - fw) / 2f, (h - fh) / 2f, (w + fw) / 2f, (h + fh) / 2f);
        Drawable d = getDrawable();
        if (d == null || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
            invalidate();
            return;
        }
        float dw = d.getIntrinsicWidth();
        float dh = d.getIntrinsicHeight();
        // The larger ratio covers both axes. Frame 250x250 and image 1000x500 give max(0.25, 0.5)
        // = 0.5, so the image becomes 500x250; 0.25 would leave gaps above and below.
        float scale = Math.max(fw / dw, fh / dh);
        imageMatrix.reset();
        imageMatrix.postScale(scale, scale);
        // Centres the scaled image in the view, which also centres it on the frame, since the
        // frame is centred too.
        imageMatrix.postTranslate((w - dw * scale) / 2f, (h - dh * scale) / 2f);
        setImageMatrix(imageMatrix);
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Without a drawable, minScale would have nothing to measure, so touches go to the default
        // handling.
        if (getDrawable() == null) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Returning true for this down is what keeps the rest of the gesture coming to
                // this view.
                lastPoint.set(event.getX(), event.getY());
                pinching = false;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                if (event.getPointerCount() >= 2) {
                    // Baseline gap for the first pinch step.
                    lastDistance = distance(event);
                    pinching = true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (pinching && event.getPointerCount() >= 2) {
                    float d = distance(event);
                    // Skips the step when two fingers landed on the same point, which would divide
                    // by zero.
                    if (lastDistance > 0) {
                        float factor = d / lastDistance;
                        float current = currentScale();
                        float base = minScale();
                        // Base 0.5, current 1.8 and factor 1.25 would give 2.25, above the cap of
                        // 2.0, so factor becomes 2.0 / 1.8 ≈ 1.11 and lands exactly on the cap.
                        if (current * factor > base * MAX_SCALE) {
                            factor = base * MAX_SCALE / current;
                        }
                        // Pivots on the midpoint of the first two pointers, so the point between
                        // the fingers stays put.
                        float cx = (event.getX(0) + event.getX(1)) / 2f;
                        float cy = (event.getY(0) + event.getY(1)) / 2f;
                        imageMatrix.postScale(factor, factor, cx, cy);
                    }
                    lastDistance = d;
                } else if (!pinching) {
                    imageMatrix.postTranslate(event.getX() - lastPoint.x, event.getY() - lastPoint.y);
                    lastPoint.set(event.getX(), event.getY());
                }
                // Runs after both pans and pinches, so no gesture can leave the frame partly
                // empty.
                keepFrameCovered();
                setImageMatrix(imageMatrix);
                invalidate();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                pinching = false;
                // Picks the finger that stays: if pointer 0 lifts, 1 remains; otherwise 0.
                int index = event.getActionIndex() == 0 ? 1 : 0;
                lastPoint.set(event.getX(index), event.getY(index));
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Only pointers 0 and 1 count, even with more fingers down.
     */
    private static float distance(MotionEvent event) {
        float dx = event.getX(0) - event.getX(1);
        float dy = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(dx * dx + dy * dy);
    }

    private float currentScale() {
        float[] values = new float[9];
        imageMatrix.getValues(values);
        // The X scale stands for the whole scale, because only uniform scales and translations are
        // ever posted.
        return values[Matrix.MSCALE_X];
    }

    private float minScale() {
        Drawable d = getDrawable();
        // Depends on focusRect, so it only has meaning once fitImage has set the frame.
        return Math.max(focusRect.width() / d.getIntrinsicWidth(), focusRect.height() / d.getIntrinsicHeight());
    }

    /** The image never gets smaller than the frame, nor leaves part of the frame empty. */
    private void keepFrameCovered() {
        Drawable d = getDrawable();
        float min = minScale();
        float current = currentScale();
        if (current < min) {
            // Scales up about the frame centre until the image just covers the frame again.
            imageMatrix.postScale(min / current, min / current, focusRect.centerX(), focusRect.centerY());
        }
        RectF shown = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        imageMatrix.mapRect(shown);
        float dx = 0;
        float dy = 0;
        // Per axis, any edge that has moved inside the frame is pushed back to the frame's border.
        // Once the scale is at least the minimum, at most one edge per axis can be inside. For
        // example, shown.left 120 and frame left 100 give dx -20.
        if (shown.left > focusRect.left) {
            dx = focusRect.left - shown.left;
        } else if (shown.right < focusRect.right) {
            dx = focusRect.right - shown.right;
        }
        if (shown.top > focusRect.top) {
            dy = focusRect.top - shown.top;
        } else if (shown.bottom < focusRect.bottom) {
            dy = focusRect.bottom - shown.bottom;
        }
        imageMatrix.postTranslate(dx, dy);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (focusRect.isEmpty()) {
            return;
        }
        focusPath.reset();
        if (style == Style.CIRCLE) {
            // Uses the shorter side, so a non-square frame draws an inscribed circle.
            float radius = Math.min(focusRect.width(), focusRect.height()) / 2f;
            focusPath.addCircle(focusRect.centerX(), focusRect.centerY(), radius, Path.Direction.CCW);
        } else {
            focusPath.addRect(focusRect, Path.Direction.CCW);
        }
        int save = canvas.save();
        // Cutting the frame out lets the mask darken only the outside. Restoring lifts the clip
        // before the border is drawn.
        canvas.clipOutPath(focusPath);
        canvas.drawRect(0, 0, getWidth(), getHeight(), maskPaint);
        canvas.restoreToCount(save);
        canvas.drawPath(focusPath, borderPaint);
    }

    /** What lies under the focus frame, scaled to expectWidth x expectHeight; null without an image. */
    public Bitmap getCropBitmap(int expectWidth, int expectHeight, boolean isSaveRectangle) {
        Drawable d = getDrawable();
        if (d == null || expectWidth <= 0 || expectHeight <= 0 || focusRect.isEmpty()) {
            return null;
        }
        Bitmap out = Bitmap.createBitmap(expectWidth, expectHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        if (style == Style.CIRCLE && !isSaveRectangle) {
            Path clip = new Path();
            // Outside the circle, the pixels stay transparent in the ARGB bitmap.
            clip.addCircle(expectWidth / 2f, expectHeight / 2f, Math.min(expectWidth, expectHeight) / 2f, Path.Direction.CCW);
            canvas.clipPath(clip);
        }
        Matrix m = new Matrix(imageMatrix);
        // Moves the frame's top-left corner to the origin, then stretches the frame to the output.
        // A 250x250 frame drawn into 500x500 is scaled by 2.
        m.postTranslate(-focusRect.left, -focusRect.top);
        m.postScale(expectWidth / focusRect.width(), expectHeight / focusRect.height());
        canvas.concat(m);
        d.draw(canvas);
        return out;
    }

    /**
     * Writes the cut-out under the frame to a new JPEG in folder on a worker thread; the listener
     * hears of the file on the main thread. A second call while one is writing is ignored.
     */
    public void saveBitmapToFile(File folder, int expectWidth, int expectHeight, boolean isSaveRectangle) {
        if (saving) {
            return;
        }
        final Bitmap bitmap = getCropBitmap(expectWidth, expectHeight, isSaveRectangle);
        // The name comes from the current time. It is built before the bitmap check, so the error
        // callback also gets a file.
        final File file = new File(folder, "IMG_" + System.currentTimeMillis() + ".jpg");
        if (bitmap == null) {
            notifyResult(false, file);
            return;
        }
        // Set only once a bitmap exists, so a failed cut-out never leaves saving stuck at true.
        saving = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean ok = false;
                // If the folder cannot be created, ok stays false and an error is reported.
                if (folder.exists() || folder.mkdirs()) {
                    try (OutputStream os = new FileOutputStream(file)) {
                        // The return value of compress decides success; an exception is printed
                        // and counts as a failure.
                        ok = bitmap.compress(Bitmap.CompressFormat.JPEG, 90, os);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                final boolean success = ok;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Cleared before notifying, so the listener may start another save right
                        // away.
                        saving = false;
                        notifyResult(success, file);
                    }
                });
            }
        }, "CropImageView-save").start();
    }

    private void notifyResult(boolean success, File file) {
        // With no listener, the result is dropped.
        if (listener == null) {
            return;
        }
        if (success) {
            listener.onBitmapSaveSuccess(file);
        } else {
            listener.onBitmapSaveError(file);
        }
    }
}
