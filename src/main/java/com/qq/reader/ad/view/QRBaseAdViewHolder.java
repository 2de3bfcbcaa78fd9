/*
 * An ad view holder that passes null to the SDK base constructor. It finds its action button in
 * itemView by the ad_button id and supplies no close view.
 */
package com.qq.reader.ad.view;

import android.widget.TextView;

import androidx.annotation.Nullable;

import com.xx.reader.R;
import com.ixlefen.cooperate.adsdk.interf.IAdCloseView;
import com.ixlefen.cooperate.adsdk.view.BaseAdViewHolder;

public class QRBaseAdViewHolder extends BaseAdViewHolder {

    protected QRBaseAdViewHolder() {
        super(null);
    }

    @Nullable
    @Override
    public TextView getAdButtonView() {
        return (TextView) itemView.findViewById(R.id.ad_button);
    }

    @Nullable
    @Override
    public IAdCloseView getCloseImageView() {
        return null;
    }
}
