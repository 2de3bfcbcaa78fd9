package com.qq.reader.plugin;

import android.app.Activity;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.qq.reader.appconfig.Config;
import com.qq.reader.common.define.Constant;
import com.qq.reader.common.view.nightmode.NightModeConfig;
import com.qq.reader.component.logger.Logger;

import java.io.File;

/**
 * The reader screen's side of the decoration and reading-style plugins. The decoration plugin
 * unpacks each reading background into a folder of Constant.decorationDir (dayReader.bg for the
 * day, darkReader.bg for the night); the newest one is what the screen shows behind its pages.
 * The reading-style plugin is in use while the read config holds its skin ("readSkin").
 */
public class PluginHelper {

    private static final String TAG = "PluginHelper";
    private static final String DAY_BACKGROUND = "dayReader.bg";
    private static final String NIGHT_BACKGROUND = "darkReader.bg";

    private static volatile PluginHelper instance;

    /** The decoration background the screen's window shows, null while none is set. */
    private Drawable background;

    public static PluginHelper getInstance() {
        if (instance == null) {
            synchronized (PluginHelper.class) {
                if (instance == null) {
                    instance = new PluginHelper();
                }
            }
        }
        return instance;
    }

    /**
     * The decoration plugin updated its reading background: the newest background file (the night
     * one in night mode) is decoded and set as the activity's window background. Nothing changes
     * when no background file can be read.
     */
    public synchronized void refreshResources(Activity activity) {
        if (activity == null) {
            return;
        }
        boolean night = NightModeConfig.isNightMode(activity);
        File file = newestBackground(night ? NIGHT_BACKGROUND : DAY_BACKGROUND);
        if (file == null) {
            return;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
        if (bitmap == null) {
            Logger.e(TAG, "refreshResources cannot decode " + file);
            return;
        }
        background = new BitmapDrawable(activity.getResources(), bitmap);
        activity.getWindow().setBackgroundDrawable(background);
    }

    /**
     * Leaves the reading-style plugin for the built-in styles: its skin is taken out of the read
     * config and a decoration background set on the window gives way to the theme's background.
     */
    public synchronized void restore(Activity activity) {
        Config.ReadConfig.getReadPreferences().edit().remove("readSkin").apply();
        if (activity != null && background != null) {
            TypedArray a = activity.getTheme().obtainStyledAttributes(new int[]{android.R.attr.windowBackground});
            try {
                activity.getWindow().setBackgroundDrawable(a.getDrawable(0));
            } finally {
                a.recycle();
            }
        }
        background = null;
    }

    /** Drops the decoration background held for the screen (PluginManager.release). */
    static void releaseInstance() {
        PluginHelper helper = instance;
        if (helper != null) {
            synchronized (helper) {
                helper.background = null;
            }
        }
        instance = null;
    }

    /** The most recently written background of the given name in the decoration folders, or null. */
    private static File newestBackground(String name) {
        File[] dirs = new File(Constant.decorationDir).listFiles();
        File newest = null;
        if (dirs == null) {
            return null;
        }
        for (File dir : dirs) {
            File candidate = dir.isDirectory() ? new File(dir, name) : null;
            if (candidate != null && candidate.isFile()
                    && (newest == null || candidate.lastModified() > newest.lastModified())) {
                newest = candidate;
            }
        }
        return newest;
    }
}
