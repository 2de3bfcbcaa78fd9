package com.ixlefen.reader.engine.utils;

import android.os.Build;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * Devices whose system font needs punctuation compressed by the layout. The lists name the
 * manufacturers, brands, models and ROM displays that need it; a device matches on any of them.
 * They are empty until such a device is known, so by default no device is singled out.
 */
public class DeviceUtils {

    private static final Set<String> TARGET_MANUFACTURERS = new HashSet<>(Arrays.<String>asList());
    private static final Set<String> TARGET_BRANDS = new HashSet<>(Arrays.<String>asList());
    private static final Set<String> TARGET_MODELS = new HashSet<>(Arrays.<String>asList());
    private static final Set<String> TARGET_ROMS = new HashSet<>(Arrays.<String>asList());

    private static boolean in(Set<String> set, String value) {
        return value != null && set.contains(value.toLowerCase(Locale.ROOT));
    }

    public static boolean isTargetManufacturer() {
        return in(TARGET_MANUFACTURERS, Build.MANUFACTURER);
    }

    public static boolean isTargetBrand() {
        return in(TARGET_BRANDS, Build.BRAND);
    }

    public static boolean isTargetModel() {
        return in(TARGET_MODELS, Build.MODEL);
    }

    public static boolean isTargetRom() {
        return in(TARGET_ROMS, Build.DISPLAY);
    }
}
