/*
 * Pairs a loaded PluginManager with the file path it came from, so a later load of the same path
 * can reuse that manager.
 */
package com.cydanex.model;

import com.tencent.shadow.dynamic.host.PluginManager;

/**
 * 包装一个PluginManager和文件路径
 * 用于判断两次加载的文件是否是同一个
 */
public class PluginManagerWrapper {
    private String path;//路径
    private PluginManager manager;//PluginManager

    public PluginManagerWrapper(String path, PluginManager manager){
        this.path = path;
        this.manager = manager;
    }

    public String getPath(){
        return path;
    }

    public PluginManager getManager(){
        return manager;
    }
}
