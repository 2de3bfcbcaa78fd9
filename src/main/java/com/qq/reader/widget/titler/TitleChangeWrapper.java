package com.qq.reader.widget.titler;

import android.graphics.LightingColorFilter;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;

import androidx.annotation.ColorInt;
import androidx.annotation.Nullable;

public abstract class TitleChangeWrapper {

    View headerView;
    private int currentState;
    private int collapsedState;
    private int expandedState;
    @Nullable
    private View shadowView;
    private ImageView iconView;
    private Config config;
    private boolean changeTitleAlpha;
    private float titleAlpha = -1f;
    private final ScrollProgressListener scrollListener = new ScrollProgressListener();

    /**
     * headerView is the title bar (its height is the scroll distance of a full change), shadowView
     * the line under it; with changeTitleAlpha the title follows the scroll progress
     * (onTitleAlphaChanged). The first progress applies one of the two styles.
     */
    public TitleChangeWrapper(View headerView, @Nullable View shadowView, Config config, boolean changeTitleAlpha) {
        this.headerView = headerView;
        this.shadowView = shadowView;
        this.config = config;
        this.changeTitleAlpha = changeTitleAlpha;
        collapsedState = 1;
        expandedState = 2;
        scrollListener.wrapper = this;
    }

    /** The list's scroll listener that drives the progress. */
    public AbsListView.OnScrollListener getScrollListener() {
        return scrollListener;
    }

    /**
     * Progress above 1 is clamped to 1. Negative values are not clamped.
     */
    final void setProgress(float progress) {
        if (progress > 1) {
            progress = 1f;
        }
        // Without an icon view or title alpha change, the shadow alpha and onTitleAlphaChanged are
        // skipped too. Both update only when the alpha actually differs.
        if ((iconView != null && iconView.getAlpha() != progress) || (changeTitleAlpha && titleAlpha != progress)) {
            titleAlpha = progress;
            if (iconView != null) {
                iconView.setAlpha(progress);
            }
            if (shadowView != null) {
                shadowView.setAlpha(progress);
            }
            onTitleAlphaChanged(progress);
        }
        final int state;
        // Between 0 and 1 the previous state is kept (the first progress picks one), so the tint
        // switches only at exactly 0 or at 1 and above.
        if (progress == 0f) {
            state = collapsedState;
        } else if (progress >= 1f) {
            state = expandedState;
        } else {
            state = currentState != 0 ? currentState : (progress > 0f ? expandedState : collapsedState);
        }
        if (currentState != state) {
            if (state == collapsedState) {
                // The LightingColorFilter multiplies by the color and adds nothing.
                onTopTitleStyle(config.collapsedColor, new LightingColorFilter(config.collapsedColor, 0));
                if (shadowView != null) {
                    shadowView.setVisibility(View.INVISIBLE);
                }
            } else {
                onScrolledTitleStyle(config.expandedColor, new LightingColorFilter(config.expandedColor, 0));
                if (shadowView != null) {
                    shadowView.setVisibility(View.VISIBLE);
                }
            }
            currentState = state;
        }
    }

    protected abstract void onScrolledTitleStyle(@ColorInt int expandedColor, LightingColorFilter colorFilter);

    protected abstract void onTopTitleStyle(@ColorInt int collapsedColor, LightingColorFilter colorFilter);

    protected void onTitleAlphaChanged(float progress) {
    }

    public static final class Config {
        @ColorInt
        int collapsedColor;
        @ColorInt
        int expandedColor;

        /** collapsedColor is the title's colour at the top of the list, expandedColor once scrolled. */
        public Config(@ColorInt int collapsedColor, @ColorInt int expandedColor) {
            this.collapsedColor = collapsedColor;
            this.expandedColor = expandedColor;
        }
    }
}
