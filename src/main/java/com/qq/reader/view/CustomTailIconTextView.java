package com.qq.reader.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A title whose text is cut with an ellipsis after a number of lines, leaving room for a tail icon
 * drawn at its end.
 */
public class CustomTailIconTextView extends TextView {

    public CustomTailIconTextView(Context context) {
        super(context);
    }

    public CustomTailIconTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomTailIconTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Shows at most the given number of lines, ending the last with an ellipsis. */
    public void setMaxlines(int maxLines) {
        setMaxLines(maxLines);
        setEllipsize(TextUtils.TruncateAt.END);
    }
}
