package com.ixlefen.reader.login.server.api;

import android.os.Bundle;

import androidx.annotation.Nullable;

/**
 * Told when a sign-in ends: the login bundle on success, the error and its bundle otherwise.
 */
public interface ILoginListener {
    void onLoginSuccess(@Nullable Bundle bundle);

    void onLoginError(@Nullable Throwable throwable, @Nullable Bundle bundle);
}
