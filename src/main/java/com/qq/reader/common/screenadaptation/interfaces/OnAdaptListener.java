/*
 * Hooks the wrapper calls before and after each delegated adaptation.
 */
package com.qq.reader.common.screenadaptation.interfaces;

import android.app.Activity;

public interface OnAdaptListener {
    void onBeforeAdapt(Object object, Activity activity);

    void onAfterAdapt(Object object, Activity activity);
}
