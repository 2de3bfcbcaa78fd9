/*
 * Configures the image loading component at startup. init sends the component's debug log to the
 * app Logger, replaces the component config with decoding, disk, memory, module and executor
 * settings, and then installs a default request config whose signature changes every 12 hours.
 * ExecutorServiceImpl is the executor given to that config, and it runs each task through the
 * shared ReaderTaskHandler as an I/O task.
 */
package com.qq.reader.common.imageloader;

import android.content.Context;

import com.bumptech.glide.load.engine.cache.MemorySizeCalculator;
import com.bumptech.glide.signature.ObjectKey;
import com.qq.reader.common.imageloader.cache.disc.DisCacheDispatch;
import com.qq.reader.component.logger.Logger;
import com.xx.reader.NoCacheGlideLibraryAppModule;
import com.ixlefen.component.imageloader.DecodeFormat;
import com.ixlefen.component.imageloader.RequestOptionsConfig;
import com.ixlefen.component.imageloader.YWImageComponent;
import com.ixlefen.component.imageloader.YWImageLog;
import com.ixlefen.component.task.ReaderTaskHandler;
import com.ixlefen.component.task.ordinal.ReaderIOTask;

import java.util.ArrayList;
import java.util.concurrent.Executor;

import org.jetbrains.annotations.NotNull;

public class YWImageInit {
    public static void init(Context context) {
        YWImageLog.INSTANCE.setLogger(new YWImageLog.Logger() {
            @Override
            public void d(@NotNull String s) {
                Logger.d("ImageLoader", s) ;
            }

            // Error messages are dropped, and only debug messages reach the log.
            @Override
            public void e(@NotNull String s) {
            }
        });
        ArrayList modules = new ArrayList<>() ;
        modules.add(new NoCacheGlideLibraryAppModule()) ;
        // 1024 * 1024 * 50 is 52,428,800 bytes, or 50 MiB, of disk cache; the memory cache size
        // comes from Glide's MemorySizeCalculator with the bitmap pool counted as three screens.
        YWImageComponent.setConfig(YWImageComponent.getConfig().toBuilder().setDecodeFormat(DecodeFormat.PREFER_ARGB_8888)
                .setContext(context.getApplicationContext())
                .setDiskCachePath(DisCacheDispatch.cacheDirPath)
                .setDiskCacheSize(1024 * 1024 * 50)
                .setMemoryCacheSize(new MemorySizeCalculator.Builder(context).setBitmapPoolScreens(3).build().getMemoryCacheSize())
                .setLibraryGlideModules(modules)
                .setReportRepeatLoad(true)
                .setAnalysisImgLoad(true)
                .setExecutor(new ExecutorServiceImpl())
                .build());
        // 每12小时为一个有效缓存期
        ObjectKey cacheKey = new ObjectKey(System.currentTimeMillis() / (12 * 60 * 60 * 1000));
        // The signature key is the number of whole 12-hour periods since the epoch, computed once
        // per init: 100,000,000 ms / 43,200,000 gives 2, which holds until 129,600,000 ms. After
        // that a new init yields 3, and images cached under key 2 no longer match.
        RequestOptionsConfig.setRequestConfig(RequestOptionsConfig.getRequestConfig().newBuilder().dontAnimate(false).signature(cacheKey).build());
    }

    static class ExecutorServiceImpl implements Executor {

        @Override
        public void execute(Runnable runnable) {
            // Each runnable is wrapped as a ReaderIOTask and handed to the task handler instead of
            // running on the calling thread.
            ReaderTaskHandler.getInstance().addTask(new ReaderIOTask(runnable));
        }
    }
}
