package com.qq.reader.plugin;

import android.content.Context;
import android.text.TextUtils;

import com.qq.reader.appconfig.Config;

/**
 * The app's skins: which one is applied. The applied skin's id is kept in the user config; none
 * is applied while it is empty.
 */
public class SkinManager {

    private static volatile SkinManager sInstance;

    public static SkinManager getInstance() {
        if (sInstance == null) {
            synchronized (SkinManager.class) {
                if (sInstance == null) {
                    sInstance = new SkinManager();
                }
            }
        }
        return sInstance;
    }

    /** True while a skin is applied. */
    public boolean isUsingSkin(Context context) {
        return !TextUtils.isEmpty(Config.UserConfig.getCurrentSkinId(context));
    }
}
