/*
 * Groups the views of one splash ad. The container and default image are fixed at construction,
 * and six optional views are set later through setters. Getters of the optional views return null
 * until the matching setter runs, so code that reads them must allow for null.
 */
package com.ixlefen.cooperate.adsdk.model;

import android.view.View;
import android.widget.ImageView;

import com.ixlefen.cooperate.adsdk.view.AdLayout;

/**
 * The views a splash ad is shown in: its container, the default image, the skip button and the
 * floating/logo views of plain and interactive ads.
 */
public class AdSplashAdWrapper {
    private final AdLayout adLayout;
    private final ImageView splashImage;
    private View skipView;
    private View preloadView;
    private View defaultFloatView;
    /**
     * Float and logo views each have a default and an interactive variant, held in separate fields
     * so both can be kept at once.
     */
    private View interactiveAdFloatView;
    private View defaultAdLogoView;
    private View interactiveAdLogoView;

    /**
     * Neither argument is checked for null.
     */
    public AdSplashAdWrapper(AdLayout adLayout, ImageView splashImage) {
        this.adLayout = adLayout;
        this.splashImage = splashImage;
    }

    public AdLayout getAdLayout() { return adLayout; }
    public ImageView getSplashImage() { return splashImage; }
    public View getSkipView() { return skipView; }
    public void setSkipView(View skipView) { this.skipView = skipView; }
    public View getPreloadView() { return preloadView; }
    public void setPreloadView(View preloadView) { this.preloadView = preloadView; }
    public View getDefaultFloatView() { return defaultFloatView; }
    public void setDefaultFloatView(View defaultFloatView) { this.defaultFloatView = defaultFloatView; }
    public View getInteractiveAdFloatView() { return interactiveAdFloatView; }
    public void setInteractiveAdFloatView(View interactiveAdFloatView) { this.interactiveAdFloatView = interactiveAdFloatView; }
    public View getDefaultAdLogoView() { return defaultAdLogoView; }
    public void setDefaultAdLogoView(View defaultAdLogoView) { this.defaultAdLogoView = defaultAdLogoView; }
    public View getInteractiveAdLogoView() { return interactiveAdLogoView; }
    public void setInteractiveAdLogoView(View interactiveAdLogoView) { this.interactiveAdLogoView = interactiveAdLogoView; }
}
