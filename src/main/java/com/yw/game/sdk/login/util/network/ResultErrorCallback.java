/*
 * Reports a request outcome as a NetResult, an exception, or an error code with its message.
 */
package com.yw.game.sdk.login.util.network;

import com.yw.game.sdk.login.util.NetResult;

public interface ResultErrorCallback {

    void onSuccess(NetResult response);

    void onFail(Exception e);

    void onError(int code, String msg);
}
