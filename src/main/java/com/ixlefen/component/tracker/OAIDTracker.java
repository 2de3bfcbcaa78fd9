/*
 * Public entry for fetching the OAID and related device identifiers synchronously, building a
 * fresh MsaOaidHelper from the options on each call.
 */
package com.ixlefen.component.tracker;

import android.content.Context;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import com.ixlefen.component.tracker.utils.oaid.MsaOaidHelper;
import com.ixlefen.component.tracker.utils.oaid.OAIDTrackerOptions;
import com.ixlefen.component.tracker.utils.oaid.OaidFetchResult;

/**
 * OAID 追踪的工具类
 */

public class OAIDTracker {

    /**
     * 获取OAID，只能在工作线程调用
     *
     * @param context 全局 ApplicationContext
     * @param options 获取的配置项
     * @return 同步返回获取结果
     */
    @WorkerThread
    @NonNull
    public static OaidFetchResult fetchOaid(@NonNull final Context context, @NonNull final OAIDTrackerOptions options) {
        // The fetch blocks on a queue for up to the options timeout, so a main-thread call fails
        // at once with a RuntimeException instead of blocking that thread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new RuntimeException("当前获取 OAID 方法，仅限在工作线程调用");
        }
        // A new helper per call means a new result queue and new certificate state each time.
        MsaOaidHelper oaidHelper = new MsaOaidHelper(options);
        return oaidHelper.fetchOaid(context);
    }
}
