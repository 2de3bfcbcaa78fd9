package com.qq.reader.common.utils;

/** View state sets for StateListDrawable entries: enabled and not pressed, pressed, disabled. */
public class DrawableStateIds {
    public static final int[] normalState = {android.R.attr.state_enabled, -android.R.attr.state_pressed};
    public static final int[] pressedState = {android.R.attr.state_enabled, android.R.attr.state_pressed};
    public static final int[] disabledState = {-android.R.attr.state_enabled};
}
