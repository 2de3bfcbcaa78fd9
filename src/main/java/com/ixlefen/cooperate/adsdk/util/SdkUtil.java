/*
 * Validates the SDK init configuration and returns an Error describing the first problem found, or
 * null when every check passes.
 */
package com.ixlefen.cooperate.adsdk.util;

import android.Manifest;
import android.content.Context;
import android.text.TextUtils;

import com.ixlefen.cooperate.adsdk.InitConfiguration;
import com.ixlefen.cooperate.adsdk.log.AdLog;
import com.ixlefen.cooperate.adsdk.model.Error;

public class SdkUtil {

    /**
     * The only permission this validation requires is INTERNET.
     */
    private static String[] permissions = new String[]{
            Manifest.permission.INTERNET,
    };


    /**
     * 校验sdk初始化的参数
     *
     * @param config 配置
     */
    public static Error checkInitConfiguration(Context context, InitConfiguration config) {

        // The checks run in a fixed order and the first failure wins, so a config missing both the
        // app id and the user info reports only 10001. The config itself must be non-null.
        if (config.getAppInfo() == null || !isNotEmpty(config.getAppInfo().getAppId())) {
            Error error = new Error(1, "Init Invalid Request", 10001);
            AdLog.error("YWAD.SdkUtil",error.toString());
            return error;
        }

        if (config.getUserInfo() == null) {
            Error error = new Error(1, "Init Invalid Request", 10002);
            AdLog.error("YWAD.SdkUtil",error.toString());
            return error;
        }

        // A platform list that is present but empty fails the same way as a missing one, with code
        // 10003.
        if (config.getPlatforms() == null || config.getPlatforms().size() < 1) {
            Error error = new Error(1, "Init Invalid Request", 10003);
            AdLog.error("YWAD.SdkUtil",error.toString());
            return error;
        }

        // The permission check runs last, so it is reached only once app info, user info and
        // platforms are all valid.
        if (!PermissionUtil.hasPermissions(context, permissions)) {
            Error error = new Error(1, "Init Invalid Request", 10004);
            AdLog.error("YWAD.SdkUtil",error.toString());
            return error;
        }

        // Null means the configuration is valid.
        return null;
    }


    private static boolean isNotEmpty(String s) {
        return !TextUtils.isEmpty(s);
    }
}
