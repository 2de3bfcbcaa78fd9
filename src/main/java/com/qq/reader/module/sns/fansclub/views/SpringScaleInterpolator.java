/*
 * Interpolator curve 1 + 2^(-10x)·sin(2π(x − t/4)/t) that starts at 0 (x = 0 gives 1 + sin(−π/2)),
 * overshoots and settles towards 1, with tension t as the period.
 */
package com.qq.reader.module.sns.fansclub.views;

import android.view.animation.Interpolator;

public class SpringScaleInterpolator implements Interpolator {
    private float tension;

    public SpringScaleInterpolator(float tension) {
        this.tension = tension;
    }

    @Override
    public float getInterpolation(float input) {
        return (float) (1.0D + Math.pow(2.0D, -10.0F * input) * Math.sin(6.283185307179586D * (input - this.tension / 4.0F) / this.tension));
    }
}
