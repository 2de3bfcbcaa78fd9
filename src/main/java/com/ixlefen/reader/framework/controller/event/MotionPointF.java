/*
 * Holds two PointF values for one touch position, built by the touch manager through
 * TouchUtil.toMotionPointF. Both fields are fixed at construction, and equals compares them by
 * value.
 */
package com.ixlefen.reader.framework.controller.event;

import android.graphics.PointF;

import androidx.annotation.Nullable;

public class MotionPointF {

    private final PointF pointF;
    private final PointF rawPointF;

    public MotionPointF(PointF pointF, PointF rawPointF) {
        this.pointF = pointF;
        this.rawPointF = rawPointF;
    }

    public PointF getPointF() {
        return pointF;
    }

    public PointF getRawPointF() {
        return rawPointF;
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;
        MotionPointF that = (MotionPointF) obj;
        // True only when both pointF and rawPointF match by PointF.equals, so this instance's
        // fields must be non-null.
        return !(!pointF.equals(that.pointF) || !rawPointF.equals(that.rawPointF));
    }

    @Override
    public String toString() {
        return "MotionPointF{" +
                "pointF=" + pointF +
                ", rawPointF=" + rawPointF +
                '}';
    }
}
