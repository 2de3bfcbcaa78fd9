/*
 * Reports how a plugin install ended: the manager, UUID and launch bundle, or an error message.
 */
package com.cydanex.interf;

import android.os.Bundle;

import com.tencent.shadow.dynamic.host.PluginManager;

public interface PluginInstallCallback {

    void onInstallSuccess(PluginManager pluginManager, String pluginUUID,Bundle bundle);//安装插件成功

    void onInstallFailed(String errMsg);//安装插件失败
}
