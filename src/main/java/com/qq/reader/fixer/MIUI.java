/*
 * Sets the simple line-break strategy (0) on a TextView only when Constant's device flag is set
 * and the API level is exactly 29.
 */
package com.qq.reader.fixer;

import android.os.Build;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.xx.reader.common.Constant;

public class MIUI {
    public static void applyTextBreakStrategy(@NonNull TextView textView) {
        if (Constant.isMIUI && Build.VERSION.SDK_INT == 29) {
            textView.setBreakStrategy(0);
        }
    }
}
