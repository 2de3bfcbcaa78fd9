/*
 * Lays out the view's text with an external layout engine while measuring, sizes the view to the
 * summed height of the resulting lines, and draws each line glyph by glyph at the engine's
 * positions. onMeasure stores the layout in layoutBuilder and layoutResult, and onDraw reads
 * layoutResult, so a measure pass must run before any draw. With setMaxLineEnable(true), the
 * height sum and the drawing both stop at getMaxLines().
 */
package com.qq.reader.view;

import android.content.Context;
import android.graphics.Canvas;
import android.text.TextPaint;
import android.util.AttributeSet;

import com.qq.reader.common.utils.BookCoverUtil;
import com.qq.reader.statistics.hook.view.HookTextView;
import com.ixlefen.readbase.layout.TextLine;

import format.text.layout.LayoutConfig;
import format.text.layout.LayoutContent;
import format.text.layout.LayoutEngine;
import format.text.layout.LayoutResult;

import java.util.List;

public class CustomlayoutTextView extends HookTextView
{
    /**
     * When true, measuring and drawing honour getMaxLines(); off by default, so every laid-out
     * line counts.
     */
    private boolean maxLineEnabled=false;
    private boolean textIndent = true;
    /**
     * Zero keeps the engine's default paragraph spacing; any other value is passed to the config.
     */
    private int paragraphHeight = 0;

    public CustomlayoutTextView(Context context)
    {
        super(context);
    }

    public CustomlayoutTextView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public CustomlayoutTextView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    public void setTextindent(boolean isIndent){
        this.textIndent = isIndent;
    }

    public void setParagraphHeight(int paragraphHeight){
        this.paragraphHeight = paragraphHeight;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // The superclass measures first so its width feeds the layout and its height serves as a
        // floor.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        TextPaint paint = getPaint();

        layoutBuilder = new LayoutContent();
        layoutBuilder.setEnabled(true);
        layoutBuilder.setText(getText().toString());

        BookCoverUtil.trace();

        // Lines wrap within the width between paddings, e.g. 300 with padding 10 and 10 gives 280;
        // the unbounded height lets the engine return every line.
        LayoutConfig config = new LayoutConfig(paint, getMeasuredWidth() - getPaddingLeft() - getPaddingRight(), Integer.MAX_VALUE);
        if (paragraphHeight != 0) {
            config.setParagraphSpacing((float) paragraphHeight);
        }
        config.setTextIndent(textIndent);
        layoutResult = LayoutEngine.layout(layoutBuilder, config);

        BookCoverUtil.trace();

        List<TextLine> lines = layoutResult.getLines();
        float finalHeight = 0;
        int lineMaxCount = getMaxLines();
        int drawLine = 0;
        for (TextLine line : lines)
        {
            if (maxLineEnabled && drawLine >= lineMaxCount)
                break;
            finalHeight += line.getHeight();
            drawLine++;
        }
        int realHeight = Math.max((int) (finalHeight + getPaddingTop() + getPaddingBottom()), getMeasuredHeight());
        setMeasuredDimension(getMeasuredWidth(), realHeight);
    }

    LayoutContent layoutBuilder;
    LayoutResult layoutResult;

    @Override
    public void onDraw(Canvas canvas)
    {
        int textColor = getCurrentTextColor();
        int paddingLeftSize = getPaddingLeft();
        int paddingTopSize = getPaddingTop();

        float startX = paddingLeftSize;
        float startY = paddingTopSize;

        getPaint().setColor(textColor);
        // Uses the layoutResult left by the last onMeasure.
        int lineCount = layoutResult.getLines().size();
        if (maxLineEnabled)
        {
            lineCount = Math.min(lineCount, getMaxLines());
        }

        float paintAscent = getPaint().ascent();

        for (int k = 0; k < lineCount; k++)
        {
            TextLine line = layoutResult.getLine(k);
            String string = line.getText();
            float[] pos = line.getPositions();
            float[] finalPos = new float[pos.length];
            // Positions are x,y pairs: x is shifted by the left padding, and y becomes the line's
            // baseline, -ascent below its top since ascent is negative.
            for (int i = 0; i < pos.length; i += 2)
            {
                finalPos[i] = pos[i] + startX;
                finalPos[i + 1] = startY - paintAscent;
            }
            // Shorten the last visible line and end it with an ellipsis when lines were cut off.
            if (maxLineEnabled && layoutResult.getLines().size() > lineCount && k == lineCount - 1)
            {
                // Drops four characters to make room for the ellipsis; lines of four characters or
                // fewer give their last character to it, so the text never outgrows its positions.
                if(string.length() > 4){
                    string = string.substring(0, string.length() - 4) + "\u2026";
                } else if (string.length() > 0) {
                    string = string.substring(0, string.length() - 1) + "\u2026";
                }
            }
            canvas.drawPosText(string, finalPos, getPaint());
            // Each line starts below the previous by its height, matching the sum in onMeasure.
            startY += ((TextLine) layoutResult.getLines().get(k)).getHeight();
        }
    }

    public void setMaxLineEnable(boolean maxLineEnable)
    {
        this.maxLineEnabled = maxLineEnable;
    }
}
