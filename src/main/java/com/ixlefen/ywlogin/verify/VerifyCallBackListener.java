package com.ixlefen.ywlogin.verify;

/** Told when an SMS verification sign-in could not even be sent. */
public interface VerifyCallBackListener {

    void onFail();
}
