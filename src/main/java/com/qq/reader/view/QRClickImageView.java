package com.qq.reader.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An image button that dims while it is pressed.
 */
public class QRClickImageView extends AppCompatImageView {

    public QRClickImageView(Context context) {
        super(context);
    }

    public QRClickImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public QRClickImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setPressed(boolean pressed) {
        super.setPressed(pressed);
        setAlpha(pressed ? 0.5f : 1f);
    }
}
