package com.qq.reader.view.linearmenu;

import android.app.Activity;

/** LinearBaseMenu shown across the bottom of the screen. */
public class LinearMenuOfBottom extends LinearBaseMenu {
    public LinearMenuOfBottom(Activity activity) {
        super(activity, 1);
    }
}
