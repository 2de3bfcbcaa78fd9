package com.ixlefen.pay.core;

/** The answer of a pay server request; loadType says where it came from (1 cache, 2 network). */
public interface ResultCallBack<T> {

    void onSuccess(int loadType, T result);

    void onError(int code, String msg);
}
