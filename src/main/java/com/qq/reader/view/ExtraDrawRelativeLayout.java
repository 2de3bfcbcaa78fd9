package com.qq.reader.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * A RelativeLayout that draws one extra drawable (the feed pages' blurred banner background) under
 * its children, in the bounds the caller gave the drawable. Null removes it.
 */
public class ExtraDrawRelativeLayout extends RelativeLayout {

    private Drawable extraDrawable;

    public ExtraDrawRelativeLayout(Context context) {
        super(context);
    }

    public ExtraDrawRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExtraDrawRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setExtraDrawable(Drawable drawable) {
        this.extraDrawable = drawable;
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (extraDrawable != null) {
            extraDrawable.draw(canvas);
        }
        super.dispatchDraw(canvas);
    }
}
