package com.cydanex;

import com.tencent.shadow.dynamic.host.PluginManagerUpdater;

import java.io.File;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;

/**
 * Gives the plugin-manager APK at one fixed path; there is nothing to update.
 */
public class FixedPathPmUpdater implements PluginManagerUpdater {
    private final File apk;

    public FixedPathPmUpdater(File apk) {
        this.apk = apk;
    }

    @Override
    public boolean wasUpdating() {
        return false;
    }

    /** Nothing is downloaded: the answer is the file already at the path. */
    @Override
    public Future<File> update() {
        return done(new Callable<File>() {
            @Override
            public File call() {
                return getLatest();
            }
        });
    }

    /** The APK, or null when it is not on disk. */
    @Override
    public File getLatest() {
        return apk != null && apk.isFile() ? apk : null;
    }

    @Override
    public Future<Boolean> isAvailable(final File file) {
        return done(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return file != null && file.isFile();
            }
        });
    }

    private static <T> Future<T> done(Callable<T> callable) {
        FutureTask<T> task = new FutureTask<>(callable);
        task.run();
        return task;
    }
}
