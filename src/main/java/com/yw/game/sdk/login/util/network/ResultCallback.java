/*
 * Receives one typed request outcome: either a success value or an exception.
 */
package com.yw.game.sdk.login.util.network;

public interface ResultCallback<T> {

    void onSuccess(T response);

    void onFail(Exception e);
}
