package com.ixlefen.cooperate.adsdk.core.ad;

import android.content.Context;

import com.ixlefen.cooperate.adsdk.core.AdManager;
import com.ixlefen.cooperate.adsdk.interf.IMantleAdLoadListener;
import com.ixlefen.cooperate.adsdk.model.request.MantleAdRequestParam;

/**
 * The mantle ad's entry: a load goes through the ad manager's position config and handlers.
 */
public class NativeMantleAd {

    public static void loadAd(Context context, MantleAdRequestParam requestParam, IMantleAdLoadListener loadListener) {
        AdManager.getInstance().loadMantleAd(context, requestParam, loadListener);
    }
}
