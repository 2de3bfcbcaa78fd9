package com.cydanex.card.loader;

import android.content.Context;

import com.cydanex.pluginmanager.ShadowPluginManangerHandler;
import com.cydanex.utils.ShadowLogUtil;
import com.tencent.shadow.dynamic.host.PluginManager;

/**
 * Gets the card plugin ready before it is opened: the plugin manager it is entered through is
 * checked (fetched or updated when the server has a newer one) and loaded ahead, so opening a card
 * page later does not wait for it.
 */
public class CardPreloader {

    private static volatile boolean loaded;

    /** Loads the plugin manager once; the context may be null (the manager needs none). */
    public static void preload(Context context) {
        if (loaded) {
            return;
        }
        ShadowPluginManangerHandler.getInstance().checkPluginManager(new ShadowPluginManangerHandler.PluginManagerCallback() {
            @Override
            public void onSuccess(PluginManager pluginManager) {
                loaded = pluginManager != null;
                ShadowLogUtil.logInfo("CardPreloader.preload() -> plugin manager " + (loaded ? "ready" : "missing"));
            }

            @Override
            public void onFailure(String msg) {
                ShadowLogUtil.logInfo("CardPreloader.preload() -> failed, " + msg);
            }
        });
    }
}
