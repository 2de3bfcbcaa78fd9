package com.qq.reader.ad.dataprovider;

import com.qq.reader.ad.module.ADConfigInfo;

/**
 * Ad data of the reading page of an online book: the same slot configuration, extra values and VIP guide as an
 * imported book's.
 */
public class OnlineBookAdvProvider extends ImportBookAdvProvider {

    public OnlineBookAdvProvider(ADConfigInfo adConfigInfo, ADVipGuideInfo vipGuideInfo) {
        super(adConfigInfo, vipGuideInfo);
    }
}
