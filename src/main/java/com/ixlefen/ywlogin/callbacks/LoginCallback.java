/*
 * Lets a subclass handle a verify-code login event that carries a name and email through
 * handleVerifyCodeLogin. If the subclass does not handle it, the event opens a
 * VerifyCodeLoginDialog built from the stored Context and this callback.
 */
package com.ixlefen.ywlogin.callbacks;

import android.content.Context;

import sdk.login.internal.ui.dialog.VerifyCodeLoginDialog;

public abstract class LoginCallback extends DefaultYWCallback {

    private final Context mContext;

    public LoginCallback(Context context) {
        mContext = context;
    }

    public void onVerifyCodeLogin(String phoneNumber, String code, String name, String email) {
        if (handleVerifyCodeLogin(phoneNumber, code, name, email)) {
            return;
        } else {
            new VerifyCodeLoginDialog(mContext, phoneNumber, code, name, email, this).show();
        }
    }

    @Override
    public void openWebPage(String url){
    }

    /**
     * The default returns false, so the dialog is shown unless a subclass overrides this and
     * returns true.
     */
    public boolean handleVerifyCodeLogin(String phoneNumber, String code, String name, String email) {
        return false;
    }
}
