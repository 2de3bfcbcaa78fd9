/*
 * An ImageView that owns a GrayBgEnableHelper, created by each constructor, so it can show a gray
 * oval that darkens while pressed. onDraw paints the oval under the image, and onTouchEvent feeds
 * each event to the helper before the normal view handling. The oval size can be changed through a
 * dimension resource, and setEnable shows or hides it.
 */
package com.qq.reader.widget.titler;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.DimenRes;

import com.qq.reader.statistics.hook.view.HookImageView;

public class GrayBgEnableImageView extends HookImageView implements OnGrayBgEnable {


    private GrayBgEnableHelper helper;


    public GrayBgEnableImageView(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        helper = new GrayBgEnableHelper(this, context);
    }

    public GrayBgEnableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public GrayBgEnableImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        helper.draw3(canvas, getWidth(), getHeight());
        super.onDraw(canvas);
        
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        helper.onTouch(event);
        return super.onTouchEvent(event);
    }

    public void setDrawableSize(@DimenRes int drawableSize) {
        // Takes a dimension resource id, not pixels; it is resolved to a pixel size before it
        // reaches the helper.
        helper.setDrawableSize(getResources().getDimensionPixelSize(drawableSize));
    }

    public void setEnable(boolean enabled) {
        helper.setEnable(enabled);
    }
}
