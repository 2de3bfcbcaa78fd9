/*
 * Exposes the ImageView an ad uses as its close control.
 */
package com.ixlefen.cooperate.adsdk.interf;

import android.widget.ImageView;

public interface IAdCloseView {
    ImageView getAdCloseView();
}
