package com.qq.reader.widget.titler;

import android.graphics.LightingColorFilter;
import android.view.View;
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

    /**
     * Progress above 1 is clamped to 1. Negative values are not clamped.
     */
    final void setProgress(float progress) {
        if (progress > 1) {
            progress = 1f;
        }
        // Without an icon view, the shadow alpha and onProgressChanged are skipped too. Both
        // update only when the alpha actually differs.
        if (iconView != null && iconView.getAlpha() != progress) {
            iconView.setAlpha(progress);
            if (shadowView != null) {
                shadowView.setAlpha(progress);
            }
            onProgressChanged(progress);
        }
        final int state;
        // Between 0 and 1 the previous state is kept, so the tint switches only at exactly 0 or at
        // 1 and above.
        if (progress == 0f) {
            state = collapsedState;
        } else if (progress >= 1f) {
            state = expandedState;
        } else {
            state = currentState;
        }
        if (currentState != state) {
            if (state == collapsedState) {
                // The LightingColorFilter multiplies by the color and adds nothing.
                applyCollapsedTint(config.collapsedColor, new LightingColorFilter(config.collapsedColor, 0));
                if (shadowView != null) {
                    shadowView.setVisibility(View.INVISIBLE);
                }
            } else {
                applyExpandedTint(config.expandedColor, new LightingColorFilter(config.expandedColor, 0));
                if (shadowView != null) {
                    shadowView.setVisibility(View.VISIBLE);
                }
            }
            currentState = state;
        }
    }

    protected abstract void applyExpandedTint(@ColorInt int expandedColor, LightingColorFilter colorFilter);

    protected abstract void applyCollapsedTint(@ColorInt int collapsedColor, LightingColorFilter colorFilter);

    protected void onProgressChanged(float progress) {
    }

    public static final class Config {
        @ColorInt
        int collapsedColor;
        @ColorInt
        int expandedColor;
    }
}
