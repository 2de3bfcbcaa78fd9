/*
 * Shows a short toast through the app's toast hook saying the method trace was exported to
 * TraceViewManager's method trace path.
 */
package com.qq.reader.common.utils;

import android.widget.Toast;

import com.qq.reader.statistics.hook.HookToast;
import com.xx.reader.ReaderApplication;

final class MethodTraceExportedToast implements Runnable {
    @Override
    public void run() {
        HookToast.makeText(ReaderApplication.getApplicationImp(), "日志已经导出到 " + TraceViewManager.methodTracePath, Toast.LENGTH_SHORT).show();
    }
}
