/*
 * Base for loaders that unzip a downloaded library archive and inject the unzipped folder into the
 * context's class loader through DexUtils.injectLibraryDir.
 */
package com.qq.reader.common.rn.so;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.qq.reader.common.utils.DexUtils;
import com.qq.reader.component.logger.Logger;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class BaseSoLibLoader implements IExternalLibLoader {

    /**
     * Shared by every loader subclass; the download listener resets it when a download finishes.
     */
    static AtomicBoolean loading = new AtomicBoolean(false);

    static final String TAG = BaseSoLibLoader.class.getSimpleName();
    public boolean inject(Context context) {
        // Class-wide lock, so injections from different loader instances never overlap.
        synchronized (BaseSoLibLoader.class) {
            Logger.e(TAG, "inject forlder = " + getUnzipDir());
            // At most three attempts: a failure followed by a success stops with times at 2 and
            // returns true.
            int times = 0;
            boolean result = false;
            do {
                Logger.e(TAG, "start inject times = " + times);
                result = DexUtils.injectLibraryDir(context, context.getClassLoader(), getUnzipDir());
                times ++;
            } while (!result && times < 3);

            Logger.e(TAG, "inject " + (result ? "success" : "failed"));
            return result;
        }

    }

    /**
     * 下载地址
     */
    public abstract String getZipPath();

    /**
     * 解压地址
     */
    public abstract String getUnzipDir();


    /**
     * Posts download results and progress onto the main thread.
     */
    Handler mainHandler = new Handler(Looper.getMainLooper());

    public static class SoNotSupportException extends Exception {

    }
}
