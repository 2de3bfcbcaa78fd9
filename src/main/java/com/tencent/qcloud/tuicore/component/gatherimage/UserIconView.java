/*
 * Shows a user's avatar with the rounded corner clip of RoundCornerImageView, passing the url to
 * YWImageLoader to fetch and display.
 */
package com.tencent.qcloud.tuicore.component.gatherimage;

import android.content.Context;
import android.util.AttributeSet;

import com.ixlefen.component.imageloader.YWImageLoader;
import com.tencent.qcloud.tuicore.component.RoundCornerImageView;

/**
 * A user's round-cornered avatar loaded from its url.
 */
public class UserIconView extends RoundCornerImageView {
    public UserIconView(Context context) {
        super(context);
    }

    public UserIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UserIconView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setIconUrl(String url) {
        // Loading is left entirely to the image loader; this view only adds the corner clip when
        // drawing.
        YWImageLoader.displayImage(this, url);
    }
}
