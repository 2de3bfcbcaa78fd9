/*
 * Callback with one method for success and one for failure.
 */
package com.qq.reader.common.login;

public interface IFastLoginTask {

    void onSuccess();

    void onFailure();

}
