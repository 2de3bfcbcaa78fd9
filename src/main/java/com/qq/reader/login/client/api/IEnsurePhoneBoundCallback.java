/*
 * Outcome callback for ensurePhoneBound: cancelled, failed with a code and message, or succeeded.
 */
package com.qq.reader.login.client.api;

public interface IEnsurePhoneBoundCallback {
    void onCancel();

    void onError(int errorCode, String errMsg);

    void onSuccess();
}
