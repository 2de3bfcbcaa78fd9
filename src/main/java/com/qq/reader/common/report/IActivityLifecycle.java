/*
 * Empty marker interface implemented by PageCrashWithLifecycle; it declares no methods.
 */
package com.qq.reader.common.report;

public interface IActivityLifecycle {
}
