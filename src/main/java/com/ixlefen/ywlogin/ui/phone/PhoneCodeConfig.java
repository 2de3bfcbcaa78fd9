package com.ixlefen.ywlogin.ui.phone;

import android.content.ContentValues;

/**
 * Settings of the phone area-code page, given by the screen that opens it: whether the page
 * draws under an immersive (transparent) status bar.
 */
public class PhoneCodeConfig {
    private static final PhoneCodeConfig INSTANCE = new PhoneCodeConfig();
    private boolean immersiveStatusBar;

    public static PhoneCodeConfig getInstance() {
        return INSTANCE;
    }

    public void parseContentValues(ContentValues values) {
        if (values == null) {
            return;
        }
        Boolean immersive = values.getAsBoolean("extra_key_immersiveStatusBar");
        immersiveStatusBar = immersive != null && immersive;
    }

    public boolean isImmersiveStatusBar() {
        return immersiveStatusBar;
    }
}
