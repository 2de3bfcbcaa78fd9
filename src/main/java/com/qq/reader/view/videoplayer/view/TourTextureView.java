package com.qq.reader.view.videoplayer.view;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * The surface the video player draws on. It sizes itself to the video's aspect ratio inside the
 * box it is shown in, centred: the whole video fits in the box (full screen, normal screen,
 * horizontal mode 1), or in the other (vertical) modes the video fills the box and is cut at
 * its edges.
 */
public class TourTextureView extends TextureView {

    private int playmode;

    public TourTextureView(Context context) {
        super(context);
    }

    public TourTextureView(Context context, int playmode) {
        super(context);
        this.playmode = playmode;
    }

    public void setPlaymode(int playmode) {
        this.playmode = playmode;
    }

    /** Back from full screen: the whole video inside the player view. */
    public void fitNormalScreen(int videoWidth, int videoHeight, View parent) {
        fit(videoWidth, videoHeight, parent.getWidth(), parent.getHeight(), false);
    }

    /** Full screen: the whole video inside the screen. */
    public void fitFullScreen(int videoWidth, int videoHeight, View parent) {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        fit(videoWidth, videoHeight, dm.widthPixels, dm.heightPixels, false);
    }

    /** Video shown from a feed card (source 1). */
    public void fitPrimarySource(int videoWidth, int videoHeight, int videoMode, View parent) {
        fit(videoWidth, videoHeight, parent.getWidth(), parent.getHeight(), videoMode != 1);
    }

    /** Video shown from a second page (source 2): the whole video inside the player view. */
    public void fitSecondarySource(int videoWidth, int videoHeight, int videoMode, View parent) {
        fit(videoWidth, videoHeight, parent.getWidth(), parent.getHeight(), false);
    }

    /** Video shown in a box of the given size (source 3). */
    public void fitContainer(int videoWidth, int videoHeight, int containerWidth, int containerHeight,
                             int videoMode, View parent) {
        fit(videoWidth, videoHeight, containerWidth, containerHeight, videoMode != 1);
    }

    private void fit(int videoWidth, int videoHeight, int boxWidth, int boxHeight, boolean fill) {
        if (videoWidth <= 0 || videoHeight <= 0 || boxWidth <= 0 || boxHeight <= 0) {
            return;
        }
        float scaleX = (float) boxWidth / videoWidth;
        float scaleY = (float) boxHeight / videoHeight;
        float scale = fill ? Math.max(scaleX, scaleY) : Math.min(scaleX, scaleY);
        int width = Math.round(videoWidth * scale);
        int height = Math.round(videoHeight * scale);
        ViewGroup.LayoutParams params = getLayoutParams();
        if (params == null) {
            params = new FrameLayout.LayoutParams(width, height, Gravity.CENTER);
        } else {
            params.width = width;
            params.height = height;
            if (params instanceof FrameLayout.LayoutParams) {
                ((FrameLayout.LayoutParams) params).gravity = Gravity.CENTER;
            }
        }
        setLayoutParams(params);
    }
}
