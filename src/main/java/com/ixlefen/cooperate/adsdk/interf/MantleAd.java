/*
 * Describes a loaded ad: its image, icon, button text, description, advertiser name and validity,
 * plus the pause, resume and destroy lifecycle calls. Callers bind it to an AdLayout to receive
 * video and interaction events.
 */
package com.ixlefen.cooperate.adsdk.interf;

import android.view.View;

import com.ixlefen.cooperate.adsdk.model.AdContextInfo;
import com.ixlefen.cooperate.adsdk.view.AdLayout;

import java.util.List;
import java.util.Map;

public interface MantleAd {

    void setVideoListener(AdLayout bindView, VideoListener mainWrappedListener, AdInteractionListener topWrappedListener);

    void registerViewForInteraction(AdLayout adLayout, List<View> clickableViews, AdInteractionListener mainWrappedInteractionListener);

    interface VideoListener {

    }

    /**
     * Receives clicks, together with the tapped View, and exposures, and each callback passes back
     * the MantleAd itself.
     */
    interface AdInteractionListener {
        void onAdClicked(View v, MantleAd ad);

        void onExposure(MantleAd ad);

    }

    void pause();

    void resume();

    void destroy();

    String getImageUrl();

    String getButtonTxt();

    String getDesc();


    String getAdvertiserName();

    boolean isValid();

    String getIconUrl();

    AdContextInfo getAdContextInfo(Map<String, String> map);
}
