/*
 * Base for the holder of one rendered ad: it keeps the ad's root view, style id, context info,
 * show listener and exposure-report wrapper, all but the view set after construction. reportShow
 * first reports the exposure through the wrapper, then tells the listener; onHide only tells the
 * listener. Each step is skipped when its collaborator is unset, so a holder with neither wrapper
 * nor listener ignores both calls.
 */
package com.ixlefen.cooperate.adsdk.view;

import android.view.View;

import com.ixlefen.cooperate.adsdk.interf.IAdViewGetter;
import com.ixlefen.cooperate.adsdk.model.AdContextInfo;
import com.ixlefen.cooperate.adsdk.model.AdShowReportWrapper;

import java.util.Map;

/**
 * The views of one rendered ad, its style, its context and how its exposure is reported.
 */
public abstract class BaseAdViewHolder implements IAdViewGetter {
    protected final View itemView;
    private int styleId;
    private OnAdShowListener onAdShowListener;
    private AdShowReportWrapper adShowReportWrapper;
    private AdContextInfo adContextInfo;

    public interface OnAdShowListener {
        void onAdShow();

        void onAdHide();
    }

    protected BaseAdViewHolder(View itemView) {
        this.itemView = itemView;
    }

    public View getItemView() {
        return itemView;
    }

    public int getStyleId() {
        return styleId;
    }

    public void setStyleId(int styleId) {
        this.styleId = styleId;
    }

    public void setOnAdShowListener(OnAdShowListener listener) {
        this.onAdShowListener = listener;
    }

    public void setAdShowReportWrapper(AdShowReportWrapper wrapper) {
        this.adShowReportWrapper = wrapper;
    }

    public AdContextInfo getAdContextInfo() {
        return adContextInfo;
    }

    public void setAdContextInfo(AdContextInfo adContextInfo) {
        this.adContextInfo = adContextInfo;
    }

    /** Reports the exposure (with the extra stats) and tells the show listener. */
    public void reportShow(Map<String, String> extras) {
        // The wrapper gets the report before the listener hears onAdShow, so listener code runs
        // after the exposure has been handed to the wrapper.
        if (adShowReportWrapper != null) {
            adShowReportWrapper.report(extras);
        }
        if (onAdShowListener != null) {
            onAdShowListener.onAdShow();
        }
    }

    public void onHide() {
        if (onAdShowListener != null) {
            onAdShowListener.onAdHide();
        }
    }
}
