/*
 * Chooses how an activity's display metrics are changed from the type of the object passed in:
 * restore the original metrics, apply a temporary custom design width, or apply the standard
 * adapted metrics. A null object or activity does nothing.
 */
package com.qq.reader.common.screenadaptation;

import android.app.Activity;

import com.qq.reader.common.screenadaptation.interfaces.CancelScreenAdaptation;
import com.qq.reader.common.screenadaptation.interfaces.CustomScreenAdaptationParams;
import com.qq.reader.common.screenadaptation.interfaces.ScreenAdaptationStrategy;

public class DefaultScreenAdaptationStrategy implements ScreenAdaptationStrategy {
    @Override
    public void adapt(Object object, Activity activity) {
        if (object == null || activity == null) {
            return;
        }
        // Checked first, so an object implementing both interfaces cancels adaptation.
        if (object instanceof CancelScreenAdaptation) {
            ScreenAdaptationUtil.cancelAdaptation(activity);
        } else if (object instanceof CustomScreenAdaptationParams) {
            ScreenAdaptationUtil.adaptWithCustomParams((CustomScreenAdaptationParams) object, activity);
        } else {
            ScreenAdaptationUtil.adaptActivity(activity);
        }
    }
}
