package com.qq.reader.common.theme.skin;

import android.content.Context;

import com.qq.reader.appconfig.Config;

/**
 * The id of the skin in use, read once by the reading screen when it applies its colours (an
 * empty id: no skin).
 */
public class SkinHolder {
    public static String skin = "";

    public static String loadSkin(Context context) {
        String id = Config.UserConfig.getCurrentSkinId(context);
        return id == null ? "" : id;
    }
}
