package com.qq.reader.component.gamedownload.listener;

import android.content.Intent;

/**
 * 安装apk时通知上游拦截替换安装方式逻辑
 */

public interface ApkInstallListener {

    /**
     *
     * @param intent 根据文件生成的安装 intent，上游可以借助
     * @param notInterceptDoDefault  既可认为是 callback 也可以认为是使用默认的 apk 安装逻辑
     */
    void onInstallRequested(Intent intent, Runnable notInterceptDoDefault);

}
