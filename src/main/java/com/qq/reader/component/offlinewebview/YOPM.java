/*
 * Static entry point that hands a configuration to the manager singleton under a class-wide lock,
 * then records that initialization has run.
 */
package com.qq.reader.component.offlinewebview;

import com.qq.reader.component.offlinewebview.offline.Configuration;

public class YOPM {

    private static volatile boolean initialized;

    /**
     * 初始化离线包管理对象
     * @param configuration 初始化配置
     */
    public static synchronized void init(Configuration configuration) {
        YOPMManager.getInstance().init(configuration);
        initialized = true;
    }
}
