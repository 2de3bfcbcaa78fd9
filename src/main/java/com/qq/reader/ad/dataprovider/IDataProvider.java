package com.qq.reader.ad.dataprovider;

import com.qq.reader.ad.module.ADConfigInfo;

import java.util.Map;

/** Supplies an ad handler with its slot's configuration and the page's extra values (e.g. "bid"). */
public interface IDataProvider {
    ADConfigInfo getAdConfigInfo();

    Map<String, Object> getExtraInfo();

    /** The id of the book whose page asks for the ad (the request's atid). */
    String getAtid();
}
