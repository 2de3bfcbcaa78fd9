// Stand-in for a loaded plugin package of the DL dynamic plugin loader; never mounted here.
package com.valnevo.Lib;

import android.content.pm.PackageInfo;
import android.content.res.AssetManager;
import android.content.res.Resources;

public class DLPluginPackage {
    public String packageName;
    public PackageInfo packageInfo;
    public AssetManager assetManager;
    public Resources resources;
    public ClassLoader classLoader;

    public boolean isMount() {
        return false;
    }
}
