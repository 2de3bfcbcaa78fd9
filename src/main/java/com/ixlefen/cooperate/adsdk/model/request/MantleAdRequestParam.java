package com.ixlefen.cooperate.adsdk.model.request;

import java.io.Serializable;

/**
 * Load parameters of a Mantle ad; the position id is all it carries beyond the base.
 */
public class MantleAdRequestParam extends AdRequestParam implements Serializable {
    public MantleAdRequestParam(long adPosition) {
        super(adPosition);
    }
}
