/*
 * Registers the reader framework's entry classes with the crash tracker under the
 * "ReaderFrameworkAndr" name, then calls the engine's crash facade so that crash tracking is
 * installed for the engine as well.
 */
package com.ixlefen.reader.framework;

import android.content.Context;

import com.ixlefen.component.crashtracker.CrashTracker;
import com.ixlefen.reader.engine.ReadEngineCrashFacade;
import com.ixlefen.reader.framework.view.SuperEngineView;

import java.util.ArrayList;
import java.util.List;

/** Registers the reader framework (and through it the engine) with the crash tracker. */
public class ReaderFrameworkCrashFacade {

    public static void install(Context context) {
        List<Class<?>> classes = new ArrayList<>();
        classes.add(ReaderFrameworkCrashFacade.class);
        classes.add(YWBookReader.class);
        classes.add(SuperEngineView.class);
        CrashTracker.start(classes, "ReaderFrameworkAndr", context);
        ReadEngineCrashFacade.installCrashTracking(context);
    }
}
