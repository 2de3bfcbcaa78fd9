/*
 * Draws a short arc under the current tab of a MagicIndicator navigator; the arc fades and shrinks
 * away from one tab and grows back under the next as the pager scrolls. i stores the tab
 * positions, and onPageScrolled recomputes the arc's rectangle, angles and paint alpha from the
 * scroll offset and invalidates. onDraw only draws what was stored. Nothing lands in a useful
 * place until positions have been supplied and a scroll callback has run.
 */
package com.qq.reader.module.feed.widget.tabs;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.qq.reader.statistics.hook.view.HookView;
import com.ixlefen.baseutil.YWCommonUtil;

import java.util.List;

import net.lucode.hackware.magicindicator.FragmentContainerHelper;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.model.PositionData;

public class ArcPageIndicator extends HookView implements IPagerIndicator {
    private static final String TAG = ArcPageIndicator.class.getSimpleName();
    /**
     * Reused every frame: set to a circle of radius around the tab midpoint, then moved down by
     * yOffset.
     */
    private RectF arcRect = new RectF();
    private Paint paint;
    private Integer color;
    /**
     * Half the widest arc in degrees; the widest arc spans 2 * baseAngle, and the constructor
     * fixes this at 19.
     */
    private int baseAngle;
    private float sweepAngle;
    private float startAngle;
    private int radius = YWCommonUtil.dpToPx(15);
    private int yOffset;
    private int strokeWidth = YWCommonUtil.dpToPx((float) 3.75);
    private List<PositionData> positions;

    public ArcPageIndicator(Context context) {
        super(context);
        this.baseAngle = 19;
        this.paint = new Paint();
        paint.setStrokeWidth(strokeWidth);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setAntiAlias(true);
        color = 0xFF00FF00;
        yOffset = YWCommonUtil.dpToPx((float) 2.25);
    }

    @Override
    public void i(List<PositionData> positions) {
        this.positions = positions;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.save();
        // Canvas angles run clockwise from the right, so 90 is the bottom of the circle; starting
        // at 90 + baseAngle with a negative sweep keeps the arc on the lower part of the circle.
        canvas.drawArc(arcRect, startAngle, sweepAngle, false, paint);
        canvas.restore();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (positions == null || positions.isEmpty()) {
            return;
        }
        // Offsets above 1 are dropped, since the arithmetic below expects a value from 0 to 1.
        if (positionOffset > 1) {
            return;
        }
        // The library helper is used instead of list.get, so position + 1 past the last tab still
        // yields data.
        PositionData current = FragmentContainerHelper.getImitativePositionData(positions, position);
        PositionData next = FragmentContainerHelper.getImitativePositionData(positions, position + 1);
        float centerX, centerY;
        // Integer division before widening: a 45 px height gives 22, not 22.5.
        centerY = getHeight() / 2;
        // Worked with baseAngle 19: offset 0 gives sweep -38 and alpha 255 under the current tab,
        // and 0.25 gives -19 and 127. At 0.5 it gives 0 and 0, so the arc vanishes. 0.75 moves to
        // the next tab with -19 and 127, and 1 gives -38 and 255. The center is the midpoint of
        // the chosen data's a and c values.
        if (positionOffset <= 0.5) {
            centerX = current.a + (current.c - current.a) / 2.0f;
            startAngle = 90 + baseAngle;
            sweepAngle = -baseAngle * 2 * (0.5f - positionOffset) / 0.5f;
            paint.setAlpha((int) (255 * (0.5f - positionOffset) / 0.5f));
        } else {
            centerX = next.a + (next.c - next.a) / 2.0f;
            startAngle = 90 + baseAngle;
            sweepAngle = -baseAngle * 2 * (positionOffset - 0.5f) / 0.5f;
            paint.setAlpha((int) (255 * (positionOffset - 0.5f) / 0.5f));
        }
        arcRect.set(centerX - radius, centerY - radius, centerX + radius, centerY + radius);
        // Applied after set, so the circle keeps its size and only moves down by yOffset.
        arcRect.offset(0, yOffset);
        invalidate();
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageSelected(int position) {

    }

    public void setColor(Integer color) {
        this.color = color;
        // Paint.setColor also replaces the alpha, so until the next scroll callback the arc draws
        // with this color's own alpha.
        paint.setColor(color);
        invalidate();
    }

    public void setStrokeWidth(int width) {
        this.strokeWidth = width;
        paint.setStrokeWidth(strokeWidth);
        invalidate();
    }

    public void setyOffset(int yOffset) {
        // Only stored: it takes effect at the next onPageScrolled, and no redraw is requested
        // here.
        this.yOffset = yOffset;
    }
}
