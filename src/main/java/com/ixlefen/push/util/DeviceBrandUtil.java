/*
 * Decides from Build.BRAND and Build.MANUFACTURER which vendor push channel the phone has.
 * hasFactoryPush, and therefore isSupportPush, is true when any of the vendor checks matches.
 */
package com.ixlefen.push.util;

import android.content.Context;
import android.os.Build;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * 按手机品牌判断厂商推送通道。通道号：1 华为、2 小米、3 OPPO、4 vivo、6 荣耀。
 */
public class DeviceBrandUtil {

    /** 不论品牌都打开的通道（测试用），默认没有。 */
    private static final Set<Integer> sEnabledChannels = new HashSet<>();

    public static boolean isChannelEnabled(int channel) {
        return sEnabledChannels.contains(channel);
    }

    /**
     * Compares the lowercased brand and maker for exact equality, so "HUAWEI" matches "huawei" but
     * "huawei-x" does not. A null field is treated as empty and matches nothing.
     */
    private static boolean brandIs(String... names) {
        String brand = (Build.BRAND == null ? "" : Build.BRAND).toLowerCase(Locale.ROOT);
        String maker = (Build.MANUFACTURER == null ? "" : Build.MANUFACTURER).toLowerCase(Locale.ROOT);
        for (String n : names) {
            if (brand.equals(n) || maker.equals(n)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isHonor(Context context) {
        return brandIs("honor");
    }

    public static boolean isHuawei(Context context) {
        // Honor is ruled out first, so a phone with brand "honor" and maker "huawei" counts only
        // as Honor, never as Huawei.
        return !isHonor(context) && brandIs("huawei");
    }

    public static boolean isXiaomi(Context context) {
        return brandIs("xiaomi", "redmi");
    }

    public static boolean isOppo(Context context) {
        // Phones whose brand or maker is realme or oneplus are also given the OPPO channel.
        return brandIs("oppo", "realme", "oneplus");
    }

    public static boolean isVivo(Context context) {
        return brandIs("vivo", "iqoo");
    }

    /** 本机品牌有厂商推送通道。 */
    public static boolean hasFactoryPush(Context context) {
        return isHonor(context) || isHuawei(context) || isXiaomi(context) || isOppo(context) || isVivo(context);
    }

    public static boolean isSupportPush(Context context) {
        return hasFactoryPush(context);
    }
}
