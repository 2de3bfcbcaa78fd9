package com.qq.reader.common.utils;

import android.content.Context;
import android.view.View;

import com.airbnb.lottie.LottieAnimationView;

/** Makes a Lottie view ready to play its animation: it must be shown for the animation to run. */
public class LottieViewHelper {

    public static void prepare(Context context, LottieAnimationView view) {
        if (view != null && view.getVisibility() != View.VISIBLE) {
            view.setVisibility(View.VISIBLE);
        }
    }
}
