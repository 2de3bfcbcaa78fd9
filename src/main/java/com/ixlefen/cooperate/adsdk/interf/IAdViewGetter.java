/*
 * Supplies an ad's button TextView and close view, either of which may be null.
 */
package com.ixlefen.cooperate.adsdk.interf;

import android.widget.TextView;

import androidx.annotation.Nullable;

public interface IAdViewGetter {
    @Nullable
    TextView getAdButtonView();

    @Nullable
    IAdCloseView getCloseImageView();
}
