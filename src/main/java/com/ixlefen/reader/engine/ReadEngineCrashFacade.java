/*
 * Starts crash tracking for the reading engine under the "ReadEngineAndr" tag.
 * installCrashTracking gathers three engine classes into an array, and registerCrashClasses puts
 * this facade class first in the list before passing that list, the tag and the context to
 * CrashTracker.start.
 */
package com.ixlefen.reader.engine;

import android.content.Context;

import com.ixlefen.component.crashtracker.CrashTracker;

import format.epub.ImageViewActivity;
import format.txt.QTxtEngineSDK;
import format.util.CharsetUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ReadEngineCrashFacade {

    public static void installCrashTracking(Context context) {
        final List<Class<?>> classesToRegister = new ArrayList<>();
        classesToRegister.add(ImageViewActivity.class);
        classesToRegister.add(QTxtEngineSDK.class);
        classesToRegister.add(CharsetUtil.class);
        final Class<?>[] classes = new Class<?>[classesToRegister.size()];
        registerCrashClasses(context, classesToRegister.toArray(classes));
    }

    private static void registerCrashClasses(final Context context,
            final Class<?>... clazz) {
        final ArrayList<Class<?>> classesToRegister = new ArrayList<>();
        classesToRegister.add(ReadEngineCrashFacade.class);
        // A null varargs array is tolerated, in which case only the facade class is registered.
        if (clazz != null) {
            classesToRegister.addAll(Arrays.asList(clazz));
        }
        CrashTracker.start(classesToRegister, "ReadEngineAndr", context);

    }
}
