/*
 * Frame layout that keeps the view holder of the ad it shows and hands out that holder's getters.
 * Every accessor and reportShow tolerate a missing holder by returning null or doing nothing.
 * reportShow has an effect only after a holder has been given through setBaseViewHolder.
 */
package com.ixlefen.cooperate.adsdk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.ixlefen.cooperate.adsdk.interf.IAdStatInfoGetter;
import com.ixlefen.cooperate.adsdk.interf.IAdViewGetter;
import com.ixlefen.cooperate.adsdk.model.AdContextInfo;

import java.util.Map;

/**
 * Container an ad is rendered into; it keeps the view holder of the ad it shows.
 */
public class AdLayout extends FrameLayout {
    private BaseAdViewHolder baseViewHolder;

    public AdLayout(Context context) {
        super(context);
    }

    public AdLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setBaseViewHolder(BaseAdViewHolder holder) {
        this.baseViewHolder = holder;
    }

    public IAdViewGetter getAdViewGetter() {
        return baseViewHolder;
    }

    public AdContextInfo getAdContextInfo() {
        return baseViewHolder == null ? null : baseViewHolder.getAdContextInfo();
    }

    /**
     * The ad's context info serves as its stat info getter, so this is null whenever
     * getAdContextInfo is, for example before a holder is set.
     */
    public IAdStatInfoGetter getAdStatInfoGetter() {
        return getAdContextInfo();
    }

    /** Reports that the ad in this layout was shown. */
    public void reportShow(Map<String, String> extras) {
        if (baseViewHolder != null) {
            baseViewHolder.reportShow(extras);
        }
    }
}
