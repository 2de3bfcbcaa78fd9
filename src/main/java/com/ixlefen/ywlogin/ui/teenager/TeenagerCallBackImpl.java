package com.ixlefen.ywlogin.ui.teenager;

import android.text.SpannableStringBuilder;

/**
 * A TeenagerCallBack with no agreement text and nothing to do on a login request.
 */
public abstract class TeenagerCallBackImpl implements TeenagerCallBack {
    @Override
    public SpannableStringBuilder buildAgreement() {
        return null;
    }

    @Override
    public void onTeenagerToLogin() {
    }
}
