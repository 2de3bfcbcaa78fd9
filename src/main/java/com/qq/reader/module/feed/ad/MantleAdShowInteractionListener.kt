package com.qq.reader.module.feed.ad

import android.view.View
import com.ixlefen.cooperate.adsdk.interf.MantleAd

/**
 * Takes no action on a click or an exposure of the mantle ad.
 */
class MantleAdShowInteractionListener : MantleAd.AdInteractionListener {
    override fun onAdClicked(v: View?, ad: MantleAd?) {
    }

    override fun onExposure(ad: MantleAd?) {
    }
}
