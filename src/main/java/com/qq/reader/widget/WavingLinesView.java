/*
 * Draws filled waves in layers and moves them sideways a little on each draw. On every measure
 * pass the waves are rebuilt from the new size. createWave lays anchor points along a baseline and
 * puts crest and trough control points between them. drawWaves joins each wave's points into a
 * Path of quadratic curves, closes it along the bottom edge and fills it in the wave's color. It
 * then calls Wave.advance, which shifts every point by its drift and sends it back to its start
 * after it has travelled a full range.
 */
package com.qq.reader.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.util.AttributeSet;

import androidx.annotation.NonNull;

import com.qq.reader.statistics.hook.view.HookView;
import com.xx.reader.R;

import java.util.ArrayList;
import java.util.List;

public class WavingLinesView extends HookView {

    /**
     * These fields are scratch references used only while drawWaves runs. They point into the wave
     * being drawn and are set back to null afterwards.
     */
    List<XPoint> bottomPoints;
    List<XPoint> topPoints;
    XPoint currentPoint, previousPoint;
    Wave currentWave;
    protected List<Wave> waves = new ArrayList<>();
    private Path path;
    private boolean reachedEdge;
    private boolean animating = false;
    protected Paint paint;

    public WavingLinesView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public WavingLinesView(Context context) {
        super(context);
        initPaint();
    }

    private void clearWaves() {
        waves.clear();
    }

    /**
     * range is the horizontal period of the wave, capped at 2048*scale. With scale 0.75 and a 1080
     * px wide view, range = min(1536, 1440) = 1440, and startX -0.4 becomes -1440 - 576 = -2016.
     * numPoints = 3 + 1*2 + 1 = 6, so the anchors are 720 px apart and the wave begins left of the
     * view and spans 3600 px. drift is a fraction of range per frame, so 0.003 gives 4.32 px.
     */
    @NonNull
    protected Wave createWave(float scale, float startX, float drift, int color, float amplitude, float initialHeight) {
        int height = getMeasuredHeight();
        float range = Math.min(2048 * scale, getMeasuredWidth() / scale);
        startX = 0 - range + startX * range;
        int centerY = (int) (height * initialHeight);

        int numPoints = 3 + (Math.round(scale) * 2) + 1;
        List<XPoint> bottomPoints = new ArrayList<>();
        for (int i = 0; i < numPoints; i++) {
            XPoint p = new XPoint();
            p.drift = drift * range;
            p.range = (int) range;

            // Anchor points lie on the baseline y = height*initialHeight, one every half range.
            p.position = new Point((int) (startX + i * (1.0f * range / 2)), centerY);
            bottomPoints.add(p);
        }

        // There is one control point per gap between neighbouring anchors, so topPoints has
        // exactly one fewer entry than bottomPoints. drawWaves relies on this when it pairs
        // control point i-1 with anchor i.
        int count = numPoints - 1;
        List<XPoint> topPoints = new ArrayList<>();

        for (int i = 0; i < count; i++) {
            XPoint p = new XPoint();
            p.drift = drift * range;
            p.range = (int) range;

            // Control points sit at odd quarters of range, midway between anchors. They alternate
            // between height*amplitude below and above the baseline (screen y grows downward), so
            // consecutive curves bow in opposite directions and the shape repeats every range.
            p.position = new Point((int) (startX + (i * 2 + 1) * (1.0f * range / 4)), (int) (centerY + (i % 2 == 0 ? height * amplitude : -height * amplitude)));
            topPoints.add(p);
        }


        Wave wave = new Wave();
        wave.setPoints(topPoints, bottomPoints);
        wave.color = color;
        return wave;
    }


    protected void initPaint() {
        paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(2);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawWaves(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        clearWaves();
        initWaves();
    }

    /**
     * Both waves share the scale and a baseline at 70% of the height. The second starts 0.4 range
     * further right, drifts slower and has half the amplitude. It is drawn after the first, so it
     * is painted over it.
     */
    protected void initWaves() {
        Wave wave1 = createWave(3F / 4, -0.4f, 0.003f, getResources().getColor(R.color.skin_set_bookshelf_wave_color_top), 0.3f, 0.7f);
        waves.add(wave1);

        Wave wave2 = createWave(3F / 4, 0.0f, 0.0025f, getResources().getColor(R.color.skin_set_bookshelf_wave_color_bottom), 0.15f, 0.7f);
        waves.add(wave2);
    }

    protected void drawWaves(Canvas canvas) {
        try {
            for (int waveIndex = 0; waveIndex < waves.size(); waveIndex++) {
                Wave currentWave = waves.get(waveIndex);
                this.currentWave = currentWave;
                bottomPoints = currentWave.currentBottom;
                topPoints = currentWave.currentTop;
                path = currentWave.path;
                path.reset();
                // Once an anchor beyond the right edge has been connected, reachedEdge stops any
                // further curves. That one anchor past the edge is still joined, so the curve
                // reaches the edge.
                reachedEdge = false;

                for (int i = 0; i < bottomPoints.size(); i++) {
                    currentPoint = bottomPoints.get(i);
                    previousPoint = null;
                    if (i == 0) {

                        path.moveTo(currentPoint.position.x, currentPoint.position.y);
                    } else {
                        int prevIndex = i - 1;
                        if (prevIndex < topPoints.size()) {
                            previousPoint = topPoints.get(prevIndex);
                        }

                        if (null != previousPoint) {
                            if (!reachedEdge) {

                                path.quadTo(previousPoint.position.x, previousPoint.position.y, currentPoint.position.x, currentPoint.position.y);

                            }
                            if (currentPoint.position.x > getWidth()) {
                                reachedEdge = true;
                            }
                        } else {
                            path.lineTo(currentPoint.position.x, currentPoint.position.y);
                        }


                    }
                }
                // Going down through the bottom-right and bottom-left corners and closing the path
                // turns the curve into a filled region below it.
                path.lineTo(getWidth(), getHeight());
                path.lineTo(0, getHeight());
                path.close();
                paint.setColor(currentWave.color);
                canvas.drawPath(path, paint);
                // The wave is advanced after it is drawn, so each draw shows the next step and the
                // speed follows the draw rate.
                currentWave.advance();
            }
            bottomPoints = null;
            topPoints = null;
            currentPoint = null;
            previousPoint = null;
            currentWave = null;
            if (animating) {
                postInvalidateDelayed(20);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The origin lists keep the layout positions from createWave, and the current lists are moved
     * by advance and drawn. setPoints fills both with clones, so the caller's points are never
     * moved.
     */
    public static class Wave {
        int color;

        Path path = new Path();
        List<XPoint> originTop = new ArrayList<>();
        List<XPoint> originBottom = new ArrayList<>();
        List<XPoint> currentTop = new ArrayList<>();
        List<XPoint> currentBottom = new ArrayList<>();
        XPoint currentPoint, originPoint;
        int newX;

        /**
         * Moves a point by drift*deltaTime, rounded to whole pixels, and jumps back to the origin
         * x when origin ± range is reached. For example, with origin 0, range 1440 and drift 4.32,
         * the point steps 4 px per call and returns to 0 on reaching 1440. All points share one
         * drift, so they jump together, and the pattern repeats every range, so the jump keeps the
         * same curve.
         */
        private void advancePoint(XPoint currentPoint, XPoint originPoint, double deltaTime) {
            newX = (int) Math.round(currentPoint.position.x + currentPoint.drift * deltaTime);
            int leftLimit = originPoint.position.x - currentPoint.range;
            int rightLimit = originPoint.position.x + currentPoint.range;

            // Ensure the new x is within limits
            if (newX >= rightLimit || newX <= leftLimit) {
            	newX=originPoint.position.x;
            }

            currentPoint.position.x = newX;
        }

        public void setPoints(List<XPoint> topPoints, List<XPoint> bottomPoints) {
            for (XPoint point : topPoints) {
                originTop.add(point.clone());
                currentTop.add(point.clone());
            }
            for (XPoint point : bottomPoints) {
                originBottom.add(point.clone());
                currentBottom.add(point.clone());
            }

        }

        /**
         * Top and bottom lists are index-aligned with their origin lists, and each point moves by
         * one full step per call.
         */
        public void advance() {
            for (int i = 0; i < currentTop.size(); i++) {
                currentPoint = currentTop.get(i);
                originPoint = originTop.get(i);

                advancePoint(currentPoint, originPoint, 1.0);
            }
            for (int i = 0; i < currentBottom.size(); i++) {
                advancePoint(currentBottom.get(i), originBottom.get(i), 1.0);

            }

        }

    }

    public static class XPoint {
        Point position;
        float drift;
        int range;

        /**
         * This is a deep copy: the Point is duplicated, so the original and the clone move
         * independently.
         */
        @Override
        public XPoint clone() {
            XPoint newObj = new XPoint();
            newObj.position = new Point(position.x, position.y);
            newObj.drift = drift;
            newObj.range = range;
            return newObj;
        }
    }


}
