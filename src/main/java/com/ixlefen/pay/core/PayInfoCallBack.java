package com.ixlefen.pay.core;

import com.ixlefen.pay.core.entity.PayInfoRespItem;

/** The pay info of the account. */
public interface PayInfoCallBack {

    void onSuccess(int loadType, PayInfoRespItem respItem);

    void onError(int code, String errorMessage);
}
