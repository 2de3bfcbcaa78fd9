package com.qq.reader.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * The floating entrance over a tab page (the free tab's operating-activity and rookie-gift
 * entrance): an image that the page fills with the entrance's icon, shows, hides and stops
 * animating (clearAnimation) itself.
 */
public class FloatingFadeAnimView extends AppCompatImageView {

    public FloatingFadeAnimView(Context context) {
        super(context);
    }

    public FloatingFadeAnimView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FloatingFadeAnimView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
