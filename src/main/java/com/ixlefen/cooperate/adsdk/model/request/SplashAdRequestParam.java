package com.ixlefen.cooperate.adsdk.model.request;

import java.io.Serializable;

/**
 * Load parameters of a Splash ad; the position id is all it carries beyond the base.
 */
public class SplashAdRequestParam extends AdRequestParam implements Serializable {
    public SplashAdRequestParam(long adPosition) {
        super(adPosition);
    }
}
