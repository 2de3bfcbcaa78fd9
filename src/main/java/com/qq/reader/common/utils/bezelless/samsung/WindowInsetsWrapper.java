package com.qq.reader.common.utils.bezelless.samsung;

import android.view.WindowInsets;

import java.lang.reflect.Method;

/** Reaches the display cutout of WindowInsets by reflection, as Samsung's pre-P devices expose it. */
public class WindowInsetsWrapper {
    private final WindowInsets insets;

    public WindowInsetsWrapper(WindowInsets insets) {
        this.insets = insets;
    }

    /** The cutout, or null when the device reports none. */
    public DisplayCutoutWrapper getDisplayCutout() throws Exception {
        Method method = WindowInsets.class.getMethod("getDisplayCutout");
        Object cutout = method.invoke(insets);
        return cutout == null ? null : new DisplayCutoutWrapper(cutout);
    }
}
