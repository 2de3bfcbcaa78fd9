package com.qq.reader.ad;

import com.ixlefen.cooperate.adsdk.model.AdConfigDataResponse;

/**
 * One ad position of a book's ad config (what the server's config gives for the book): its id and
 * whether the server has it on.
 */
public class AdPosition {
    private final AdConfigDataResponse.AdPositionBean bean;

    public AdPosition(AdConfigDataResponse.AdPositionBean bean) {
        this.bean = bean;
    }

    public String getPositionId() {
        return String.valueOf(bean.getId());
    }

    public boolean isEnabled() {
        return bean.isPositionEnabled() && !bean.isExpired();
    }

    AdConfigDataResponse.AdPositionBean getBean() {
        return bean;
    }
}
