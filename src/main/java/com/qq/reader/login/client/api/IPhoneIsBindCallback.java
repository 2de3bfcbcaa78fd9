/*
 * Receives the result of checkPhoneBind: true when the current user has a phone bound.
 */
package com.qq.reader.login.client.api;

public interface IPhoneIsBindCallback {
    void onResult(boolean isBound);
}
