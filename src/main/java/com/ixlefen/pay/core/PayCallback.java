package com.ixlefen.pay.core;

/** A pay server answer without a load type. */
public interface PayCallback<T> {

    void onSuccess(T result);

    void onError(int code, String msg);
}
