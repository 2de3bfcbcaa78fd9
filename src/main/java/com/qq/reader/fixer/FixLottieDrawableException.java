/*
 * Returns a scale that fits a Lottie composition inside the canvas by taking the smaller of the
 * width and height ratios. With no drawable or no composition it returns 1. For a 200x100 canvas
 * and 100x100 bounds, min(2, 1) gives 1.
 */
package com.qq.reader.fixer;

import android.graphics.Canvas;

import androidx.annotation.NonNull;

import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.LottieDrawable;
import com.qq.reader.annotation.ReplaceMethod;
import com.qq.reader.annotation.ReplaceParameter;

public class FixLottieDrawableException {
    @ReplaceMethod
    @ReplaceParameter
    public static float getFitScale(LottieDrawable lottieDrawable, @NonNull Canvas canvas) {
        LottieComposition lottieComposition;
        return (lottieDrawable == null || (lottieComposition = lottieDrawable.getComposition()) == null) ? 1.0f : Math.min((float) canvas.getWidth() / lottieComposition.getBounds().width(), (float) canvas.getHeight() / lottieComposition.getBounds().height());
    }
}
