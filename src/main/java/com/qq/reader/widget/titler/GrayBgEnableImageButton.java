/*
 * An ImageButton that owns a GrayBgEnableHelper, created by each constructor. onDraw lets the
 * helper paint the gray oval before the button's own content, and onTouchEvent hands each event to
 * the helper before the normal button handling. setEnable turns the oval on or off.
 */
package com.qq.reader.widget.titler;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageButton;

public class GrayBgEnableImageButton extends ImageButton implements OnGrayBgEnable {

    private GrayBgEnableHelper helper;


    public GrayBgEnableImageButton(Context context) {
        super(context);
        initHelper(context);
    }

    private void initHelper(Context context) {
        helper = new GrayBgEnableHelper(this, context);
    }

    public GrayBgEnableImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initHelper(context);
    }

    public GrayBgEnableImageButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initHelper(context);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Painted before super.onDraw so the button's image lands on top of the oval.
        helper.draw3(canvas, getWidth(), getHeight());
        super.onDraw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        helper.onTouch(event);
        // The helper only watches the event; the click and press result still comes from
        // ImageButton.
        return super.onTouchEvent(event);
    }

    public void setEnable(boolean enable) {
        helper.setEnable(enable);
    }
}
