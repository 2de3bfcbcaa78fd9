/*
 * Reads a plugin's package and class names from a launching intent, finds that plugin through the
 * shared plugin manager, and keeps its asset manager and resources. The fields stay null until
 * initPlugin runs with a non-null intent.
 */
package com.valnevo.internal;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Resources;

import com.valnevo.DLUtils;
import com.valnevo.Lib.DLPluginManager;
import com.valnevo.Lib.DLPluginPackage;

public class DLProxyImpl {
    protected Context context;

    protected String className;

    public String packageName;

    protected DLPluginPackage pluginPackage;

    protected AssetManager assetManager;

    protected Resources resources;

    protected DLPluginManager pluginManager;

    public DLProxyImpl(Context context) {
        this.context = context;
    }

    public void initPlugin(Intent target) {

        if (null != target) {
            try {
                pluginManager = DLPluginManager.getInstance(this.context);
                packageName = target.getStringExtra("dl.extra.package");
                className = target.getStringExtra("dl.extra.class");


                pluginPackage = pluginManager.getPackage(packageName);

                // Assets and resources are taken only from a found, mounted package; otherwise
                // they keep their earlier values, which are null on a first call.
                if (null != pluginPackage && pluginPackage.isMount()) {
                    assetManager = pluginPackage.assetManager;
                    resources = pluginPackage.resources;
                }
            } catch (Exception e) {
                // Any exception is only logged, so fields assigned before the failure keep their
                // new values and the caller gets no signal.
                DLUtils.log("DLProxyImpl init Exception= " + e);
            }
        }
    }
}
