/*
 * Holds the fixed export paths under Constant.rootDir for method traces and heap dumps, which the
 * export toasts show, plus a global trace switch that starts off.
 */
package com.qq.reader.common.utils;

import com.xx.reader.common.Constant;

/**
 * 描述: 使用traceview工具
 */
public class TraceViewManager {
    private static TraceViewManager instance = new TraceViewManager();
    public static final String methodTracePath = Constant.rootDir + "qqreaderMethod";
    public static final String hprofTracePath = Constant.rootDir + "qqreaderHprof.hprof";
    public static boolean traceEnabled = false;
}
