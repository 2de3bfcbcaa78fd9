// Stand-in for Honor push (com.hihonor.push): not rebuilt; token requests fail.
package com.hihonor.push.sdk;

public interface HonorPushCallback<T> {
    void onSuccess(T result);
    void onFailure(int errorCode, String errorString);
}
