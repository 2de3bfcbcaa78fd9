package com.qq.reader.view.videoplayer.view;

import android.content.Context;
import android.util.AttributeSet;

import com.qq.reader.statistics.hook.view.HookFrameLayout;

/**
 * The frame of the video player: the player view itself and the container that holds the
 * texture view and the controller (which moves to the window's content view in full screen).
 */
public class RadiusFrameLayout extends HookFrameLayout {

    public RadiusFrameLayout(Context context) {
        this(context, null);
    }

    public RadiusFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
