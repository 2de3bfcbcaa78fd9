/*
 * Paints a gray oval behind a host view and swaps it for a pressed variant while the view is
 * touched, but only while enabled. The host calls draw3 from its onDraw and passes each touch
 * event to onTouch. onTouch sets pressedIndex, and invalidates the view only when the index
 * changes, so the next draw3 paints drawables[pressedIndex].
 */
package com.qq.reader.widget.titler;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Px;

import com.xx.reader.basic.R;
import com.ixlefen.baseutil.YWCommonUtil;

public class GrayBgEnableHelper implements OnGrayBgEnable {

    private int drawableSize;
    private View view;
    // index 0: normal background, index 1: pressed background
    private Drawable[] drawables = new Drawable[2];
    private int pressedIndex;
    private boolean enabled = false;
    private int lastWidth;
    private int lastHeight;

    public GrayBgEnableHelper(View view, Context context) {
        this.view = view;
        this.drawables[0] = context.getResources().getDrawable(R.drawable.gray_btn_oval_drawable);
        this.drawables[1] = context.getResources().getDrawable(R.drawable.gray_btn_oval_pressed_drawable);
        // Default oval size is 33dp in pixels. The drawables are loaded first because
        // setDrawableSize sets their bounds.
        setDrawableSize(YWCommonUtil.dpToPx(33.0F));
    }

    public void draw3(Canvas canvas, int width, int height) {
        if (enabled) {
            if (lastWidth != width || lastHeight != height) {
                lastWidth = width;
                lastHeight = height;
            }
            // The horizontal centring offset is reused for the vertical offset, so the oval is
            // placed as in a square view; e.g. width 120 and size 90 give delta 15, drawn at (15,
            // 15).
            int delta = (width - drawableSize) / 2;
            canvas.save();
            canvas.translate(delta, delta);
            drawables[pressedIndex].draw(canvas);
            canvas.restore();
        }
    }

    public void onTouch(MotionEvent event) {
        if (!enabled) {
            return;
        }
        int old = pressedIndex;
        // DOWN and MOVE show the pressed oval; UP and CANCEL restore the normal one; other actions
        // keep the current index.
        switch ((event.getAction() & MotionEvent.ACTION_MASK)) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                pressedIndex = 1;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                pressedIndex = 0;
                break;
            default:
                break;
        }
        if (old != pressedIndex) {
            view.invalidate();
        }
    }

    public void setDrawableSize(@Px int drawableSize) {
        this.drawableSize = drawableSize;
        drawables[0].setBounds(0, 0, drawableSize, drawableSize);
        drawables[1].setBounds(0, 0, this.drawableSize, this.drawableSize);
    }

    public void setEnable(boolean enabled) {
        // Redraws only on a real change; turning it off hides the oval on the next draw.
        if (this.enabled != enabled) {
           view.invalidate();
        }
        this.enabled = enabled;
    }

}
