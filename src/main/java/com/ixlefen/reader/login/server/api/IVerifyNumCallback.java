package com.ixlefen.reader.login.server.api;

import android.os.Bundle;

/**
 * Told when the request for an SMS verify code has been answered (PHONE_SEND_SUCCESS,
 * PHONE_TOAST_MSG... in the bundle).
 */
public interface IVerifyNumCallback {
    void onVerifyNumSent(Bundle params);
}
