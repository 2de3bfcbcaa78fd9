/*
 * Plugin callback that, when a skin plugin refreshes, applies that skin and saves it as the user's
 * current skin, but only if auto-apply was requested and the plugin's status is 4; every other
 * callback does nothing.
 */
package com.qq.reader.plugin;

import android.os.Bundle;

import com.qq.reader.appconfig.Config;
import com.xx.reader.ReaderApplication;

public class SkinSilentUpdateCallBack implements IPluginCallBack {
    private boolean autoApply = false;
    private boolean silentMode = false;

    public SkinSilentUpdateCallBack(boolean autoApply, boolean silentMode) {
        this.autoApply = autoApply;
        this.silentMode = silentMode;
    }

    /**
     * Errors are dropped, so a failed update leaves the current skin untouched.
     */
    @Override
    public void onErrorMsg(String errorCode, String errorMsg) {
    }

    @Override
    public void refurbish(String type, boolean first) {
        // The lookup can return null for a type SkinManager doesn't know, which the check below
        // skips.
        PluginData info = SkinManager.getInstance().getPluginData(type);
        // state 4: the skin plugin is ready to be applied
        if (info != null && info.getStatus() == 4 && autoApply) {
            SkinManager.getInstance().applySkin(type);
            // Saved only after applySkin, and keyed by the same type string.
            Config.UserConfig.setCurrentSkinId(ReaderApplication.getApplicationImp(), type);
        }
    }

    @Override
    public void doLogic(PluginData pluginData, Bundle bundle) {
    }

    @Override
    public void jumpUrl(PluginData pluginData, String url) {
    }

    @Override
    public void doLogin(PluginData pluginData) {
    }
}
