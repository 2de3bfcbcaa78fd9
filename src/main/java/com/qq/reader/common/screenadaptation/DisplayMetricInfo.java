/*
 * Mutable holder for the density, scaled density and density dpi that get written into
 * DisplayMetrics. The config keeps one original and one adapted instance and updates them in
 * place, so anyone holding a returned instance sees later changes.
 */
package com.qq.reader.common.screenadaptation;

public class DisplayMetricInfo {
    private int densityDpi;
    private float scaledDensity;
    private float density;

    public DisplayMetricInfo(float density, float scaledDensity, int densityDpi) {
        this.density = density;
        this.scaledDensity = scaledDensity;
        this.densityDpi = densityDpi;
    }

    public int getDensityDpi() {
        return densityDpi;
    }

    public float getScaledDensity() {
        return scaledDensity;
    }

    public float getDensity() {
        return density;
    }

    public void setDensity(float density) {
        this.density = density;
    }

    public void setDensityDpi(int densityDpi) {
        this.densityDpi = densityDpi;
    }

    public void setScaledDensity(float scaledDensity) {
        this.scaledDensity = scaledDensity;
    }
}
