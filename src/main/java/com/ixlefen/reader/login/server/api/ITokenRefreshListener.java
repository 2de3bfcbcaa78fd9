package com.ixlefen.reader.login.server.api;

import android.os.Bundle;

import androidx.annotation.Nullable;

/**
 * Outcome of a sign-in token refresh.
 */
public interface ITokenRefreshListener {
    void onSuccess(@Nullable Bundle bundle);

    void onError(@Nullable Throwable throwable, @Nullable Bundle bundle);
}
