/*
 * Maps animation progress through quintic (fifth-power) easing curves, picking the ease-in,
 * ease-out or both-ends curve from the easing type field.
 */
package com.qq.reader.view.animation.interpolator;

import android.view.animation.Interpolator;

public class QuintInterpolator implements Interpolator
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
        // Any other type, including null, yields 0.
        return 0;
    }

    private float easeIn(float input)
    {
        return input * input * input * input * input;
    }

    private float easeInOut(float input)
    {
        // Doubling splits progress into two halves; in the first, 0.25 becomes 0.5 and gives 0.5 *
        // 0.03125 = 0.015625.
        input *= 2;
        if (input < 1)
            return 0.5f * input * input * input * input * input;
        // Shifting moves the second half into [-1, 0); 0.75 becomes 1.5 then -0.5, giving 0.5 *
        // (-0.03125 + 2) = 0.984375.
        input -= 2;
        return 0.5f * (input * input * input * input * input + 2);

    }

    private float easeOut(float input)
    {
        // Shifting to [-1, 0] mirrors ease-in, so 0.5 gives (-0.5)^5 + 1 = 0.96875.
        input -= 1;
        return input * input * input * input * input + 1;
    }
}
