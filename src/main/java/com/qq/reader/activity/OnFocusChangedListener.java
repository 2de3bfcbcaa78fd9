/*
 * Callback reporting a gain or loss of focus as one boolean.
 */
package com.qq.reader.activity;

public interface OnFocusChangedListener {
    void onFocusChanged(boolean hasFocus);
}
