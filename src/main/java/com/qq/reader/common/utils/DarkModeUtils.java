/*
 * Builds the dark-mode skin cache. It deletes the skin directory, extracts the darkmode.7z asset
 * into it, then recolours the extracted resources when extraction succeeds. DarkModeConfig keeps
 * the version of that cache in key-value storage. isDarkModeUpgrade compares the stored version
 * with the built-in code, so callers can tell when the cache must be rebuilt. The version is
 * written only at the end of a successful extraction, so a failed run leaves the stored value
 * unchanged.
 */
package com.qq.reader.common.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.hzy.lib7z.IExtractCallback;
import com.hzy.lib7z.Z7Extractor;
import com.qq.reader.component.logger.Logger;
import com.qq.reader.plugin.RecolorSingleItems;
import com.qq.reader.plugin.SkinManager;
import com.qq.reader.plugin.SkinResUtil;
import com.xx.reader.ReaderApplication;
import com.ixlefen.baseutil.YWFileUtil;
import com.ixlefen.component.kvstorage.KVStorage;

import java.io.File;
import java.io.IOException;

public class DarkModeUtils {

    /**
     * The existing directory is deleted before extracting again. An IOException from preparation
     * is only printed, so the caller gets no failure signal.
     */
    public static void clearDarkModeCache(Context context) {
        // 清除现有缓存
        Logger.i("DarkModeUtils", "clearDarkThemeCache invoked. ", true);
        String cacheDir = SkinManager.getSkinPath("99999999");
        File darkModeUcsDir = new File(cacheDir);
        // The deletion result is only logged; extraction goes ahead whether or not deletion
        // succeeded.
        boolean isDelete = false;
        if (darkModeUcsDir.exists() && darkModeUcsDir.isDirectory()) {
            isDelete = YWFileUtil.deleteFile(darkModeUcsDir);
            Logger.i("DarkModeUtils", "clearDarkThemeCache delete success?. " + isDelete, true);
        }
        try {
            prepareDarkModeResources(context, cacheDir);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void prepareDarkModeResources(Context context, final String cacheDir) throws IOException {
        // A null context or an empty path logs a warning and skips extraction, leaving the version
        // untouched.
        if (context == null || TextUtils.isEmpty(cacheDir)) {
            Logger.w("DarkModeUtils", "prepareDarkModeResources failed.");
            return;
        }
        Z7Extractor.extractAsset(context.getApplicationContext().getAssets(), "darkmode.7z", cacheDir, new IExtractCallback() {
            // Set in onStart so that onSucceed can log the elapsed milliseconds.
            private long startTime = 0L;

            @Override
            public void onError(int errorCode, String message) {
                // Errors are only logged; the version is not saved, so the cache still counts as
                // outdated if it was before.
                Logger.e("DarkModeUtils", "Z7Extractor.extractAsset error", true);
            }

            @Override
            public void onStart() {
                Logger.i("DarkModeUtils", "Z7Extractor.extractAsset start.", true);
                startTime = System.currentTimeMillis();
            }

            @Override
            public void onGetFileNum(int fileCount) {

            }

            @Override
            public void onProgress(String name, long size) {

            }

            @Override
            public void onSucceed() {
                Logger
                        .i("DarkModeUtils", "Z7Extractor.extractAsset success" + (System.currentTimeMillis() - startTime), true);
                SkinResUtil.recolorResources(cacheDir, ReaderApplication.getApplicationImp(), 1683448, 1);
                SkinResUtil.recolorResources(cacheDir, ReaderApplication.getApplicationImp(), 15461356, 3);
                SkinResUtil.recolorSingleItems(cacheDir, ReaderApplication.getApplicationImp(), RecolorSingleItems.ITEMS);
                // Saved last, so the stored version matches the current code only after extraction
                // and every recolouring step have run.
                DarkModeConfig.setDarkModeVersion(DarkModeConfig.DARK_MODE_VERSION_CODE);
            }
        });
    }

    public static class DarkModeConfig extends KVStorage {

        private static final String DARK_MODE_CONFIG = "dark_mode_config";

        private static final String DARK_MODE_VERSION = "dark_mode_version";

        private static final int DARK_MODE_VERSION_CODE = 28;

        public static int getDarkModeVersion() {
            SharedPreferences pre = KVStorage.getPreferences(DARK_MODE_CONFIG);
            // Defaults to 0 when nothing is stored, so a first run counts as an upgrade.
            return pre.getInt(DARK_MODE_VERSION, 0);
        }

        public static void setDarkModeVersion(int version) {
            KVStorage.commitEditor(KVStorage.getEditor(DARK_MODE_CONFIG).putInt(DARK_MODE_VERSION, version));
        }

        public static boolean isDarkModeUpgrade() {
            int oldVersion = getDarkModeVersion();
            Logger.i("DarkModeUtils", "isDarkModeUpgrade oldVersion = " + oldVersion + " DARK_MODE_VERSION = " + DARK_MODE_VERSION_CODE, true);
            // Any difference, older or newer, counts as an upgrade.
            return DARK_MODE_VERSION_CODE != oldVersion;
        }
    }
}
