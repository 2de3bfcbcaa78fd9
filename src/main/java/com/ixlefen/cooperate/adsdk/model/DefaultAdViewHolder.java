package com.ixlefen.cooperate.adsdk.model;

import android.view.View;
import android.widget.TextView;

import com.ixlefen.cooperate.adsdk.interf.IAdCloseView;
import com.ixlefen.cooperate.adsdk.view.BaseAdViewHolder;

/**
 * Holder of an internal ad laid out by the host: it has no button or close view of its own.
 */
public class DefaultAdViewHolder extends BaseAdViewHolder {
    public DefaultAdViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    public TextView getAdButtonView() {
        return null;
    }

    @Override
    public IAdCloseView getCloseImageView() {
        return null;
    }
}
