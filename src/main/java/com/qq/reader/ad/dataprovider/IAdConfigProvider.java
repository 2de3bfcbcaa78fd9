package com.qq.reader.ad.dataprovider;

import com.qq.reader.ad.module.ADConfigInfo;

/** Gives an ad handler's current slot configuration (refresh type and interval). */
public interface IAdConfigProvider {
    ADConfigInfo getConfigInfo();
}
