package com.qq.reader.plugin;

import android.os.Bundle;

/**
 * What a plugin handler tells the screen that shows its plugin: an error, a changed state of the plugin of
 * this type (refurbish: redraw it; first is true on the first report), and the requests a plugin makes of
 * the host (its own logic with a bundle, an url to open, a sign-in).
 */
public interface IPluginCallBack {

    void onErrorMsg(String errorCode, String errorMsg);

    void refurbish(String type, boolean first);

    void doLogic(PluginData pluginData, Bundle bundle);

    void jumpUrl(PluginData pluginData, String url);

    void doLogin(PluginData pluginData);
}
