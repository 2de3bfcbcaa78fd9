/*
 * Builds background drawables. One is a state list that shows one drawable when checked or
 * selected and another otherwise. The other is a rounded-rectangle frame filled with a diagonal
 * linear gradient.
 */
package com.ixlefen.baseutil;

import android.graphics.LinearGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RoundRectShape;

public class YWDrawableUtil {
    /**
     * 创建选择样式的背景
     * @param drawableChecked  被选中时的背景
     * @param drawableUnchecked 未被选中时的背景
     * @return 根据被选中与否，显示不同的背景
     */
    public static StateListDrawable createCheckableDrawable(Drawable drawableChecked, Drawable drawableUnchecked) {
        StateListDrawable bg = new StateListDrawable();
        // The first matching state set wins, so checked+enabled or enabled+selected both pick the
        // checked drawable.
        bg.addState(new int[] {android.R.attr.state_checked, android.R.attr.state_enabled}, drawableChecked);
        bg.addState(new int[] {android.R.attr.state_enabled, android.R.attr.state_selected}, drawableChecked);
        // The empty state set matches every state, so it must be added last; earlier, it would
        // hide the entries above.
        bg.addState(new int[0], drawableUnchecked);
        return bg;
    }

    /**
     * 创建渐变色圆角矩形
     * @param colors         渐变色, int[]数组类型
     * @param roundRadius    圆角
     * @param rect           内边距
     * @return 渐变色圆角矩形的背景
     */
    public static ShapeDrawable createRoundRectDrawable(int colors[], float roundRadius, float rect) {
        // Eight values give the x and y radius for each of the four corners.
        float[] outerR = new float[]{roundRadius, roundRadius, roundRadius, roundRadius, roundRadius, roundRadius, roundRadius, roundRadius};
        // Insetting by rect on every side cuts an inner hole, leaving a frame rect thick.
        RectF inset = new RectF(rect, rect, rect, rect);
        // Inner radii shrink by the frame thickness so the inner corners follow the outer curve;
        // for example, radius 12 and rect 4 give 8.
        float[] innerR = new float[]{roundRadius - rect, roundRadius - rect, roundRadius - rect, roundRadius - rect, roundRadius - rect, roundRadius - rect, roundRadius - rect, roundRadius - rect};
        RoundRectShape rr = new RoundRectShape(outerR, inset, innerR);
        ShapeDrawable.ShaderFactory shaderFactory = new ShapeDrawable.ShaderFactory() {
            @Override
            public Shader resize(int width, int height) {
                // The shader is rebuilt on each resize, running from the top-left to the
                // bottom-right. The null positions spread the colors evenly, and LinearGradient
                // requires at least two colors.
                return new LinearGradient(0, 0,  width, height,
                                colors,
                                null, Shader.TileMode.CLAMP);
            }
        };
        ShapeDrawable bg = new ShapeDrawable(rr);
        bg.setShaderFactory(shaderFactory);
        return bg;
    }
}
