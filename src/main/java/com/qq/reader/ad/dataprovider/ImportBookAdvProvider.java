package com.qq.reader.ad.dataprovider;

import com.qq.reader.ad.module.ADConfigInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * Ad data of the reading page of an imported (local) book (and, through OnlineBookAdvProvider, of an online one): the slot's configuration, the page's extra values and
 * the slot's VIP guide.
 */
public class ImportBookAdvProvider implements IDataProvider {
    private final ADConfigInfo adConfigInfo;
    private final ADVipGuideInfo vipGuideInfo;
    private final Map<String, Object> extraInfo = new HashMap<>();

    public ImportBookAdvProvider(ADConfigInfo adConfigInfo, ADVipGuideInfo vipGuideInfo) {
        this.adConfigInfo = adConfigInfo;
        this.vipGuideInfo = vipGuideInfo;
    }

    @Override
    public ADConfigInfo getAdConfigInfo() {
        return adConfigInfo;
    }

    @Override
    public Map<String, Object> getExtraInfo() {
        return extraInfo;
    }

    /** The page's book id ("bid" of the extra values); empty when the page gave none. */
    @Override
    public String getAtid() {
        Object bid = extraInfo.get("bid");
        return bid == null ? "" : String.valueOf(bid);
    }

    public ADVipGuideInfo getVipGuideInfo() {
        return vipGuideInfo;
    }
}
