package com.xx.reader.api.listener;

/** Answer of an asynchronous call: the result, or an error code and message. */
public interface CommonCallback<T> {
    void onSuccess(T t);

    void onFailed(int code, String msg);
}
