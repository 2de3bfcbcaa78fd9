package com.ixlefen.cooperate.adsdk.interf;

import com.ixlefen.cooperate.adsdk.model.AdConfigDataResponse;

/**
 * 获取广告位数据的接口
 */
public interface IAdDataBaseListener {

    /**
     * @param adPositionBean 广告位bean
     */
    void onAdPositionLoaded(AdConfigDataResponse.AdPositionBean adPositionBean);
}
