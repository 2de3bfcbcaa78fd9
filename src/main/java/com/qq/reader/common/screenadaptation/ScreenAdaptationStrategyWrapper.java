/*
 * Wraps another strategy so the config's adapt listener, read fresh on every call, is told before
 * and after each adaptation. The hooks still fire when the delegate is null, and a null listener
 * is skipped.
 */
package com.qq.reader.common.screenadaptation;

import android.app.Activity;

import com.qq.reader.common.screenadaptation.interfaces.OnAdaptListener;
import com.qq.reader.common.screenadaptation.interfaces.ScreenAdaptationStrategy;

public class ScreenAdaptationStrategyWrapper implements ScreenAdaptationStrategy {
    private ScreenAdaptationStrategy delegate;

    public ScreenAdaptationStrategyWrapper(ScreenAdaptationStrategy delegate) {
        this.delegate = delegate;
    }

    @Override
    public void adapt(Object object, Activity activity) {
        OnAdaptListener listener = ScreenAdaptationConfig.getInstance().getAdaptListener();
        if (listener != null) {
            listener.onBeforeAdapt(object, activity);
        }
        if (delegate != null) {
            delegate.adapt(object, activity);
        }
        if (listener != null) {
            listener.onAfterAdapt(object, activity);
        }
    }
}
