/*
 * Adapts an activity's display metrics according to the object passed in.
 */
package com.qq.reader.common.screenadaptation.interfaces;

import android.app.Activity;

public interface ScreenAdaptationStrategy {
    void adapt(Object origin, Activity activity);
}
