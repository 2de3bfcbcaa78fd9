package com.qq.reader.apm.lifecycle;

/**
 * Receives app foreground and background transitions from AppLifecycleMonitor.
 */
public interface IAppForeground {
    /**
     * 前后台状态切换时触发
     *
     * @param isForeground 是否在前台.
     */
    void onForegroundChanged(boolean isForeground);
}
