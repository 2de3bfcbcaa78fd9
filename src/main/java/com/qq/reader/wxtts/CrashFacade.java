/*
 * Starts the crash tracker with a class list headed by this facade, plus any extra classes, under
 * a fixed identifier string.
 */
package com.qq.reader.wxtts;

import android.content.Context;

import com.ixlefen.component.crashtracker.CrashTracker;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CrashFacade {
    /**
     * Starts crash tracking for this SDK.
     */
    public static void initCrashTracker(Context context) {
        // Casting null to the array type passes a null varargs array, not an array holding null,
        // so only CrashFacade is registered.
        initWithExtraClasses(context, (Class<?>[]) null);
    }

    private static void initWithExtraClasses(Context context, Class<?>... extraClasses) {
        List<Class<?>> list = new ArrayList<>();
        list.add(CrashFacade.class);
        if (extraClasses != null) {
            list.addAll(Arrays.asList(extraClasses));
        }
        CrashTracker.start(list, "ywtts_android", context);
    }
}
