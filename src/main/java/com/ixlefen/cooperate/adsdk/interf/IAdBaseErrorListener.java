package com.ixlefen.cooperate.adsdk.interf;

import com.ixlefen.cooperate.adsdk.model.ErrorBean;

/**
 * classDes 广告错误回调的基础接口 <br>
 */
public interface IAdBaseErrorListener {
    /**
     * @param error 错误信息的封装
     */
    void onError(ErrorBean error);
}
