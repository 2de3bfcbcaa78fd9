/*
 * Draws text from a line-break result supplied by the caller, showing at most two lines and
 * placing glyphs at the result's word positions. setLayoutResult picks the line limit and
 * precomputes contentHeight, onMeasure forces the view's height to that value, and onDraw draws
 * the stored lines. Until a valid result is set, the height is zero and nothing is drawn.
 */
package com.qq.reader.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.qq.reader.component.logger.Logger;
import com.qq.reader.statistics.hook.view.HookTextView;
import com.ixlefen.reader.engine.QTextLine;

import format.txt.layout.LineBreakResult;

public class HotNoteTextView extends HookTextView
{

    public HotNoteTextView(Context context)
    {
        super(context);
    }

    public HotNoteTextView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public HotNoteTextView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    LineBreakResult layoutResult;
    /**
     * Summed height of the lines that will be drawn; 0 until a valid result is set.
     */
    private float contentHeight;
    
    public void setLayoutResult(LineBreakResult result)
    {
        // A null or empty result is ignored, leaving the previous result, line limit and height in
        // place.
        if (result != null
            && result.getLines() != null
            && result.getLines().size() > 0)
        {
            layoutResult = result;
            // One line gives a limit of 1 and that line's height; two or more give a limit of 2
            // and the first two heights summed, e.g. 18 + 18 = 36.
            if (result.getLines().size() == 1)
            {
                setMaxLines(1);
                contentHeight = layoutResult.getLine(0).getHeight();
            }else{
                setMaxLines(2);
                contentHeight = layoutResult.getLine(0).getHeight()+layoutResult.getLine(1).getHeight();
            }
          
        }
    }
    
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
      
      
        // Height is contentHeight alone, truncated to int, replacing the superclass height;
        // padding is not added.
        setMeasuredDimension(getMeasuredWidth(), (int) contentHeight);
    }
    
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom)
    {
        Logger.d("HotNode", "onLayout top:"+top);
        super.onLayout(changed, left, top, right, bottom);
    }
    
    
    @Override
    public void onDraw(Canvas canvas)
    {
        if(layoutResult !=null && layoutResult.getLines() !=null)
        {
            Logger.d("HotNode", "TextView draw top:"+getTop());
            int textColor = getCurrentTextColor();
            int paddingLeftSize = getPaddingLeft();
            int paddingTopSize = getPaddingTop();

            float startX = paddingLeftSize;
            float startY = paddingTopSize;

            getPaint().setColor(textColor);
            int lineCount = layoutResult.getLines().size();
         

            float paintAscent = getPaint().ascent();

            for (int k = 0; k < lineCount; k++)
            {
                // Stops at the limit chosen in setLayoutResult.
                if(k >=getMaxLines())
                {
                    break;
                }
                QTextLine line = layoutResult.getLine(k);
                String string = line.getText();
                float[] pos = line.getWordPositions();
                float[] finalPos = new float[pos.length];
                for (int i = 0; i < pos.length; i += 2)
                {
                    finalPos[i] = pos[i] + startX;
                    // Baseline of this line: its top plus -ascent, since ascent is negative.
                    finalPos[i + 1] = startY - paintAscent;
                }
                if (lineCount > 2 && k==1) {
                    canvas.drawPosText(string, finalPos, getPaint());
                } else {
                    canvas.drawPosText(string, finalPos, getPaint());
                }
                startY += layoutResult.getLines().get(k).getHeight();
            }
        }
    
    }
}
