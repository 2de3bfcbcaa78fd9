package com.qq.reader.module.bookstore.qnative.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * The hint at the end of a horizontal list: its text runs top to bottom (one character a line)
 * and it fades in as the list is dragged past its end, fully shown at the threshold.
 */
public class VerticalTextView extends TextView {

    public VerticalTextView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
    }

    public VerticalTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
    }

    public void setVerticalText(String text) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; text != null && i < text.length(); i++) {
            if (i > 0) {
                builder.append('\n');
            }
            builder.append(text.charAt(i));
        }
        setText(builder);
    }

    /** How far the list was dragged past its end, against the distance that releases it. */
    public void setOffset(float offset, int threshold) {
        float progress = threshold <= 0 ? 1f : Math.min(1f, Math.abs(offset) / threshold);
        setAlpha(progress);
    }
}
