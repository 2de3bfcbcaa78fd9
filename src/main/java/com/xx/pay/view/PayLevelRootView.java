/*
 * HookConstraintLayout subclass that adds no behaviour of its own. It only forwards the three
 * standard view constructors, so it can be created in code or inflated from XML.
 */
package com.xx.pay.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.qq.reader.statistics.hook.view.HookConstraintLayout;

import org.jetbrains.annotations.NotNull;

public class PayLevelRootView extends HookConstraintLayout {


    public PayLevelRootView(@NonNull @NotNull Context context) {
        super(context);
    }

    /**
     * Used when the view is inflated from XML with attributes.
     */
    public PayLevelRootView(@NonNull @NotNull Context context, @Nullable @org.jetbrains.annotations.Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public PayLevelRootView(@NonNull @NotNull Context context, @Nullable @org.jetbrains.annotations.Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
