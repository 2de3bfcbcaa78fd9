package com.qq.reader.view.animation.interpolator;

/**
 * Which end of an easing curve eases: the start (IN), the end (OUT) or both (INOUT).
 */
public class EasingType {
    public enum Type {
        IN, OUT, INOUT
    }
}
