/*
 * Draws the same scrolling arc as the single indicator, but as one part of a combined indicator,
 * with a configurable base angle and an optional list of tab positions allowed to show it.
 * updatePositions stores the tab positions. onPageScrolled derives the arc rectangle, angles and
 * alpha, then forces the alpha to zero on a tab missing from the highlight list, and onDraw draws
 * the stored arc. There is no empty-list or offset guard here; the combined indicator filters
 * those calls before forwarding them.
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
import net.lucode.hackware.magicindicator.buildins.commonnavigator.model.PositionData;

public class DefaultIndicatorView extends HookView implements ICombinationIndicator {
    private final RectF arcRect = new RectF();
    private final Paint paint;
    private Integer color;
    private final int baseAngle;
    private float sweepAngle;
    private float startAngle;
    private final int radius = YWCommonUtil.dpToPx(15);
    private final int yOffset;
    private int strokeWidth = YWCommonUtil.dpToPx((float) 3.75);
    private List<PositionData> positions;
    // 需要展示气泡的位置
    private List<Integer> highlightPositions;

    public DefaultIndicatorView(Context context) {
        // Defaults the half angle to 19 degrees, giving a widest arc of 38.
        this(context, 19);
    }

    /**
     * baseAngle fixes both the start angle, 90 + baseAngle, and the widest sweep, 2 * baseAngle.
     */
    public DefaultIndicatorView(Context context, int baseAngle) {
        super(context);
        this.baseAngle = baseAngle;
        this.paint = new Paint();
        paint.setStrokeWidth(strokeWidth);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setAntiAlias(true);
        color = 0xFF00FF00;
        yOffset = YWCommonUtil.dpToPx((float) 2.25);
    }

    @Override
    public void updatePositions(List<PositionData> positions) {
        this.positions = positions;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.save();
        canvas.drawArc(arcRect, startAngle, sweepAngle, false, paint);
        canvas.restore();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        float centerX;
        // Float division keeps the half pixel: a height of 45 gives 22.5.
        float centerY = getHeight() / 2f;
        // positions must be non-null and non-empty here; PagAnimPageIndicator returns before
        // calling when they are not.
        PositionData fromData = FragmentContainerHelper.getImitativePositionData(positions, position);
        PositionData toData = FragmentContainerHelper.getImitativePositionData(positions, position + 1);
        // Up to and including 0.5 the arc belongs to position, and above it to position + 1. E.g.
        // offset 0.3 gives sweep -0.8 * baseAngle and alpha 102 on the current tab.
        if (positionOffset <= 0.5) {
            centerX = fromData.a + (fromData.c - fromData.a) / 2f;
            startAngle = 90 + baseAngle;
            sweepAngle = -baseAngle * 2 * (0.5f - positionOffset) / 0.5f;
            paint.setAlpha((int) (255 * (0.5f - positionOffset) / 0.5f));
            // A null list lets every tab show the arc. A non-null list, even an empty one, zeroes
            // the alpha on each tab it lacks, while the geometry is still updated.
            if (highlightPositions != null && !highlightPositions.contains(position)) {
                paint.setAlpha(0);
            }
        } else {
            centerX = toData.a + (toData.c - toData.a) / 2f;
            startAngle = 90 + baseAngle;
            sweepAngle = -baseAngle * 2 * (positionOffset - 0.5f) / 0.5f;
            paint.setAlpha((int) (255 * (positionOffset - 0.5f) / 0.5f));
            if (highlightPositions != null && !highlightPositions.contains(position + 1)) {
                paint.setAlpha(0);
            }
        }
        arcRect.set(centerX - radius, centerY - radius, centerX + radius, centerY + radius);
        arcRect.offset(0, yOffset);
        invalidate();
    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    public void setColor(Integer color) {
        this.color = color;
        // Paint.setColor also replaces the alpha, so the color's own alpha shows until the next
        // scroll callback sets it again.
        paint.setColor(color);
        invalidate();
    }

    public void setPosition(List<Integer> position) {
        // The list reference itself is kept, so changes to it apply at the next scroll callback.
        this.highlightPositions = position;
    }

    public void setStrokeWidth(int width) {
        this.strokeWidth = width;
        paint.setStrokeWidth(strokeWidth);
        invalidate();
    }
}
