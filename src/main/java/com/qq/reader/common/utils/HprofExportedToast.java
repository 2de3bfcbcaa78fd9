/*
 * Shows a short toast through the app's toast hook saying the heap dump was exported to
 * TraceViewManager's hprof path.
 */
package com.qq.reader.common.utils;

import android.widget.Toast;

import com.qq.reader.statistics.hook.HookToast;
import com.xx.reader.ReaderApplication;

final class HprofExportedToast implements Runnable {
    @Override
    public void run() {
        HookToast.makeText(ReaderApplication.getApplicationImp(), "内存日志已经导出到 " + TraceViewManager.hprofTracePath, Toast.LENGTH_SHORT).show();
    }
}
