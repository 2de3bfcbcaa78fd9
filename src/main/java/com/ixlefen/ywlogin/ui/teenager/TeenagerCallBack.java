package com.ixlefen.ywlogin.ui.teenager;

import android.text.SpannableStringBuilder;

/**
 * What the teenager-mode screens report back to the app.
 */
public interface TeenagerCallBack {
    /** The mode was switched on the server: 0 off, 1 on. */
    void onTeenagerStatusChanged(int status);

    /** Agreement links shown under the mode's description; null shows none. */
    SpannableStringBuilder buildAgreement();

    /** The screen needs a signed-in account. */
    void onTeenagerToLogin();

    /** The screen was left; teenagerStatus is the status it ends with. */
    void onTeenagerBack(int teenagerStatus);
}
