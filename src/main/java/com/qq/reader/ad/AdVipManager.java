package com.qq.reader.ad;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.qq.reader.ad.config.AdPositionConfig;
import com.qq.reader.ad.dataprovider.AdVipTipConfig;
import com.qq.reader.login.client.api.define.LoginManager;
import com.qq.reader.login.client.api.model.LoginUser;
import com.xx.reader.ReaderApplication;
import com.ixlefen.component.kvstorage.KVStorage;

/**
 * The ad VIP (the VIP opened from the reading page's ad guide, to read without ads): whether the user
 * opened it (kept per user) and still is a VIP as the login says, and the tip the page shows to it.
 */
public class AdVipManager {
    private static final String SP_NAME = "AD_VIP";
    private static final String KEY_OPENED = "ad_vip_opened_";

    private static volatile AdVipManager instance;

    private AdVipManager() {
    }

    public static AdVipManager getInstance() {
        if (instance == null) {
            synchronized (AdVipManager.class) {
                if (instance == null) {
                    instance = new AdVipManager();
                }
            }
        }
        return instance;
    }

    private static String userId() {
        LoginUser user = LoginManager.getLoginUser();
        return user == null || user.getUserId() == null ? "" : user.getUserId();
    }

    /** The user opened the ad VIP and the login still says VIP. */
    public boolean isAdVip() {
        LoginUser user = LoginManager.getLoginUser();
        return isAdVipOpened() && user != null && user.isVip(ReaderApplication.getApplicationImp());
    }

    /** The user has opened the ad VIP at some time (it may have run out). */
    public boolean isAdVipOpened() {
        String uid = userId();
        return uid.length() > 0 && KVStorage.getPreferences(SP_NAME).getBoolean(KEY_OPENED + uid, false);
    }

    /** Recorded when the open-VIP flow of the ad guide has come back successful. */
    public void setAdVipOpened(boolean opened) {
        String uid = userId();
        if (uid.length() > 0) {
            KVStorage.apply(KVStorage.getEditor(SP_NAME).putBoolean(KEY_OPENED + uid, opened));
        }
    }

    /**
     * The tip of the book's "vip" ad rule (its "chargeChapterToast" and "freeChapterToast"); null when
     * the book's ad positions have no such rule.
     */
    public AdVipTipConfig getAdVipTipConfig() {
        AdConfigManager config = AdConfigManager.getInstance();
        for (AdPosition position : config.getAdPositions()) {
            AdPositionConfig positionConfig = config.getPositionConfig(position.getPositionId());
            if (positionConfig == null || positionConfig.getRules() == null) {
                continue;
            }
            JsonElement rule = positionConfig.getRules().getRule("vip");
            if (rule != null && rule.isJsonObject()) {
                JsonObject vip = rule.getAsJsonObject();
                return new AdVipTipConfig(flag(vip, "chargeChapterToast"), flag(vip, "freeChapterToast"));
            }
        }
        return null;
    }

    private static boolean flag(JsonObject object, String name) {
        JsonElement value = object.get(name);
        if (value == null || value.isJsonNull() || !value.isJsonPrimitive()) {
            return false;
        }
        return value.getAsJsonPrimitive().isBoolean() ? value.getAsBoolean() : value.getAsInt() != 0;
    }
}
