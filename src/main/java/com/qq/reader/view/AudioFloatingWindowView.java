package com.qq.reader.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The floating audio button of the read menu (cover and play state of the book being listened
 * to); its state is set by {@code BookCoverUtil.updateAudioFloating}.
 */
public class AudioFloatingWindowView extends FrameLayout {

    public AudioFloatingWindowView(Context context) {
        super(context);
    }

    public AudioFloatingWindowView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
