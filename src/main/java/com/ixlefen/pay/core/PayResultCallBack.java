package com.ixlefen.pay.core;

import com.ixlefen.pay.core.entity.PayResultItem;

/** The state of one order. */
public interface PayResultCallBack {

    void onSuccess(int loadType, PayResultItem item);

    void onError(int code, String msg);
}
