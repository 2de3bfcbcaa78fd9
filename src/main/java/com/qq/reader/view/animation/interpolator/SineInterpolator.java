/*
 * Maps animation progress through sine-based easing curves, choosing ease-in, ease-out or
 * ease-in-out from the easing type field and returning 0 for any other value, including null.
 */
package com.qq.reader.view.animation.interpolator;

import android.view.animation.Interpolator;

public class SineInterpolator implements Interpolator
{
    private EasingType.Type easingType;

    @Override
    public float getInterpolation(float input)
    {
        if (easingType == EasingType.Type.IN)
        {
            return easeIn(input);
        }
        if (easingType == EasingType.Type.OUT)
        {
            return easeOut(input);
        }
        if (easingType == EasingType.Type.INOUT)
        {
            return easeInOut(input);
        }
        return 0;
    }

    private float easeIn(float interval)
    {
        return (float) (-Math.cos(interval * (Math.PI / 2)) + 1);
    }

    private float easeInOut(float interval)
    {
        // Half a cosine period over 0 to PI rises from 0 to 1, so input 0.5 gives -0.5 * (0 - 1) =
        // 0.5.
        return (float) (-0.5 * (Math.cos(Math.PI * interval) - 1));
    }

    private float easeOut(float interval)
    {
        return (float) (Math.sin(interval * (Math.PI / 2)));
    }
}
