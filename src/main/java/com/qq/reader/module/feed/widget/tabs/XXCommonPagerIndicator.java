/*
 * Takes the tabs' layout through i(), then recomputes one rectangle on every pager scroll and
 * redraws. onDraw only paints that rectangle with the shared paint, so nothing shows before the
 * first scroll callback. A colour list, when set, is cycled by page index and blended toward the
 * next page's colour; without one the paint keeps whatever colour it has. The size and offset
 * setters only store values that the next scroll uses, while setRoundRadius redraws at once.
 */
package com.qq.reader.module.feed.widget.tabs;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.qq.reader.statistics.hook.view.HookView;

import java.util.Arrays;
import java.util.List;

import net.lucode.hackware.magicindicator.FragmentContainerHelper;
import net.lucode.hackware.magicindicator.buildins.ArgbEvaluatorHolder;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.model.PositionData;

/**
 * The tab underline of the app's tab bars: a rounded line of lineWidth x lineHeight, centred
 * under the selected tab, yOffset above the bottom, moving (and blending its colour) with the
 * pager's scroll. A zero width or height draws nothing.
 */
public class XXCommonPagerIndicator extends HookView implements IPagerIndicator {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF lineRect = new RectF();
    private List<PositionData> positions;
    private List<Integer> colors;
    private int lineHeight;
    private int lineWidth;
    private int yOffset;
    private float roundRadius;

    public XXCommonPagerIndicator(Context context) {
        super(context);
        paint.setStyle(Paint.Style.FILL);
    }

    /**
     * Until this list is set, or while it is empty, scroll callbacks return early and the line
     * never moves.
     */
    @Override
    public void i(List<PositionData> dataList) {
        this.positions = dataList;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The rectangle is still computed on scroll; only the painting is skipped.
        if (lineWidth <= 0 || lineHeight <= 0) {
            return;
        }
        canvas.drawRoundRect(lineRect, roundRadius, roundRadius, paint);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (positions == null || positions.isEmpty()) {
            return;
        }
        if (colors != null && !colors.isEmpty()) {
            // Indices wrap by modulo, so fewer colours than pages repeat: with three colours, page
            // 4 uses colour 1 and blends toward colour 2.
            int current = colors.get(Math.abs(position) % colors.size());
            int next = colors.get(Math.abs(position + 1) % colors.size());
            paint.setColor(ArgbEvaluatorHolder.eval(positionOffset, current, next));
        }
        PositionData current = FragmentContainerHelper.getImitativePositionData(positions, position);
        PositionData next = FragmentContainerHelper.getImitativePositionData(positions, position + 1);
        float currentCenter = current.mLeft + (current.mRight - current.mLeft) / 2f;
        float nextCenter = next.mLeft + (next.mRight - next.mLeft) / 2f;
        // Linear interpolation of the two tab centres: centres 50 and 150 at offset 0.25 give 75.
        float center = currentCenter + (nextCenter - currentCenter) * positionOffset;
        float bottom = getHeight() - yOffset;
        // With lineWidth 20, lineHeight 4, yOffset 6 and a view 48 high, centre 75 gives the rect
        // from (65, 38) to (85, 42).
        lineRect.set(center - lineWidth / 2f, bottom - lineHeight, center + lineWidth / 2f, bottom);
        invalidate();
    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /**
     * Each call replaces the whole list rather than adding to it.
     */
    public void setColors(Integer... colors) {
        this.colors = Arrays.asList(colors);
    }

    public int getLineHeight() {
        return lineHeight;
    }

    public void setLineHeight(int lineHeight) {
        this.lineHeight = lineHeight;
    }

    public int getLineWidth() {
        return lineWidth;
    }

    public void setLineWidth(int lineWidth) {
        this.lineWidth = lineWidth;
    }

    public int getYOffset() {
        return yOffset;
    }

    public void setYOffset(int yOffset) {
        this.yOffset = yOffset;
    }

    public float getRoundRadius() {
        return roundRadius;
    }

    public void setRoundRadius(float roundRadius) {
        this.roundRadius = roundRadius;
        invalidate();
    }
}
