/*
 * Draws a single rounded bar under the message tabs. onPositionDataProvide stores each tab's
 * bounds. onPageScrolled turns the page position and offset into the bar's rectangle and colour,
 * then invalidates; onDraw paints the stored rectangle. The bar stretches toward the next tab
 * during the first half of a swipe and pulls its left edge after it in the second half. Setters
 * change the fields that the next scroll callback reads.
 */
package com.qq.reader.module.qmessage.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.qq.reader.statistics.hook.view.HookView;
import com.qq.reader.statistics.utils.UIUtil;

import java.util.Arrays;
import java.util.List;

import net.lucode.hackware.magicindicator.FragmentContainerHelper;
import net.lucode.hackware.magicindicator.buildins.ArgbEvaluatorHolder;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.model.PositionData;

public class MessageLinePagerIndicator extends HookView implements IPagerIndicator {

    /**
     * Height and width start at 3dp and 10dp converted to pixels; roundRadius and the offsets
     * start at 0.
     */
    private float lineHeight;
    private float lineWidth;
    private float roundRadius;
    private float yOffset;
    private float xOffset;
    private List<Integer> colors;
    private Paint paint;
    /**
     * Reused across scrolls, so onDraw always paints the last computed rectangle; until the first
     * scroll it is all zero.
     */
    private RectF lineRect = new RectF();
    private List<PositionData> positionDataList;

    public MessageLinePagerIndicator(Context context) {
        super(context);
        initPaint(context);
    }

    private void initPaint(Context context) {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        lineHeight = UIUtil.dip2px(context, 3.0F);
        lineWidth = UIUtil.dip2px(context, 10.0F);
    }

    public List<Integer> getColors() {
        return colors;
    }

    public float getLineHeight() {
        return lineHeight;
    }

    public float getLineWidth() {
        return lineWidth;
    }

    public Paint getPaint() {
        return paint;
    }

    public float getRoundRadius() {
        return roundRadius;
    }

    public float getXOffset() {
        return xOffset;
    }

    public float getYOffset() {
        return yOffset;
    }

    @Override
    public void onPositionDataProvide(List<PositionData> list) {
        positionDataList = list;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawRoundRect(lineRect, roundRadius, roundRadius, paint);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Without tab bounds the bar keeps its previous rectangle and no redraw is requested.
        if (positionDataList == null || positionDataList.isEmpty()) {
            return;
        }

        // 计算颜色
        if (colors != null && colors.size() > 0) {
            // The modulo cycles through the colours. With 3 colours, position 4 uses index 1 and
            // blends toward index 2 as positionOffset goes from 0 to 1.
            int currentColor = colors.get(Math.abs(position) % colors.size());
            int nextColor = colors.get(Math.abs(position + 1) % colors.size());
            int color = ArgbEvaluatorHolder.eval(positionOffset, currentColor, nextColor);
            paint.setColor(color);
        }

        // 计算锚点位置
        PositionData current = FragmentContainerHelper.getImitativePositionData(positionDataList, position);
        PositionData next = FragmentContainerHelper.getImitativePositionData(positionDataList, position + 1);
        int nextLeft = next.mLeft;
        // Centres the bar in the tab: a tab from 100 to 200 with a 10px bar gives a left edge of
        // 145.
        float nextContentLeft = nextLeft + (next.mRight - nextLeft - lineWidth) / 2;
        int currentLeft = current.mLeft;
        float currentContentLeft = currentLeft + (current.mRight - currentLeft - lineWidth) / 2;

        // Example: centres at 145 and 245 with width 10. Offset 0.25 gives left 145 and right
        // 145+100*0.5+10=205. Offset 0.5 gives the widest bar, 145 to 255. Offset 0.75 gives left
        // 195 and right 255.
        if (positionOffset <= 0.5f) {
            lineRect.left = currentContentLeft;
            lineRect.right = (currentContentLeft + (nextContentLeft - currentContentLeft) * positionOffset * 2 + lineWidth);
        } else {
            lineRect.left = (currentContentLeft + (nextContentLeft - currentContentLeft) * (positionOffset - 0.5f) * 2);
            lineRect.right = (nextContentLeft + lineWidth);
        }
        // Pins the bar to the bottom of the view, raised by yOffset.
        lineRect.top = getHeight() - lineHeight - yOffset;
        lineRect.bottom = getHeight() - yOffset;
        invalidate();
    }

    @Override
    public void onPageSelected(int position) {
    }

    /**
     * An empty call stores an empty list and keeps the paint colour; onPageScrolled skips colour
     * blending when the list is empty.
     */
    public void setColors(Integer... colors) {
        this.colors = Arrays.asList(colors);
        if (colors.length > 0) {
            paint.setColor(this.colors.get(0));
        }
    }

    public void setLineHeight(float lineHeight) {
        this.lineHeight = lineHeight;
    }

    public void setLineWidth(float lineWidth) {
        this.lineWidth = lineWidth;
    }

    public void setRoundRadius(float roundRadius) {
        this.roundRadius = roundRadius;
    }

    public void setXOffset(float xOffset) {
        this.xOffset = xOffset;
    }

    public void setYOffset(float yOffset) {
        this.yOffset = yOffset;
    }
}
