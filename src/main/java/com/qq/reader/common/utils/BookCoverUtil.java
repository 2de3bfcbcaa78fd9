package com.qq.reader.common.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.ixlefen.component.kvstorage.KVStorage;
import com.qq.reader.activity.SettingActivity;
import com.qq.reader.appconfig.Config;
import com.qq.reader.common.login.LoginCallback;
import com.qq.reader.common.login.LoginManager;
import com.qq.reader.common.theme.night.NightModeState;
import com.qq.reader.common.view.nightmode.NightModeConfig;
import com.qq.reader.view.AudioFloatingWindowView;
import com.tencent.theme.ISkinnableActivityProcessor;

import java.lang.ref.WeakReference;

/**
 * Window and account helpers of the reading screen: its brightness (the reader's own level, kept
 * as "readBrightness" 1-255 in the reading config, unless it follows the system), window flags,
 * cut-out, orientation, night switch, the settings page, the login check and the package purchase.
 */
public class BookCoverUtil {
    private static final String READ_PREFS = "READCONFIG";
    private static final String KEY_BRIGHTNESS = "readBrightness";

    private static WeakReference<Activity> currentActivity = new WeakReference<Activity>(null);
    private static long resumedAt;
    private static BuyPackageListener pendingBuyListener;

    /** Told when the package the user was sent to buy has been bought. */
    public interface BuyPackageListener {
        void onPackageBought();
    }

    public static boolean isLogin() {
        return LoginManager.isLoggedIn();
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        return Utility.AppSystem.d(context, packageName);
    }

    /** The date an end time (limit-free, VIP) falls on, or "" when it is past. */
    public static String formatDate(String endTime) {
        return DateFormatUtils.formatEndTime(endTime);
    }

    /** The reading screen now in front (held weakly). */
    public static void attachActivity(Activity activity) {
        currentActivity = new WeakReference<Activity>(activity);
    }

    /** Notes when the reading screen came to the front, and applies its brightness. */
    public static void resumeActivity(Activity activity) {
        resumedAt = System.currentTimeMillis();
        setActivityBrightness(activity, true);
    }

    /** Keeps the screen on (true) or lets it sleep (false). */
    public static void applyWindowFlags(Activity activity, boolean keepScreenOn) {
        if (activity == null) {
            return;
        }
        if (keepScreenOn) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    /**
     * The height in pixels of the cut-out at the top of an activity's screen (0 without one); -1
     * when it can't be known (no activity, or its window not attached yet).
     */
    public static int getCutoutHeight(Context context, boolean includeStatusBar) {
        if (!(context instanceof Activity)) {
            return -1;
        }
        if (((Activity) context).getWindow().getDecorView().getRootWindowInsets() == null) {
            return -1;
        }
        int top = SpecialScreenUtils.getScreenMargins(context)[1];
        return includeStatusBar ? top : Math.max(0, top - com.qq.reader.common.config.CommonConstant.statusBarHeight);
    }

    /** Lays the window out into the cut-out (true) or keeps it below (false). */
    public static void setWindowFlags(Window window, boolean intoCutout) {
        if (window == null) {
            return;
        }
        if (intoCutout) {
            SpecialScreenUtils.adaptSpecialScreen(window);
        } else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_NEVER;
            window.setAttributes(lp);
        }
    }

    /**
     * The reader's brightness (1-255), or -1 while it follows the system; with system, the
     * system's level when the reader follows it.
     */
    public static int getBrightness(Context context, boolean system) {
        if (Config.ReadConfig.isFollowSystemBrightness(context)) {
            if (!system || context == null) {
                return -1;
            }
            try {
                return Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
            } catch (Settings.SettingNotFoundException e) {
                return -1;
            }
        }
        return KVStorage.getPreferences(READ_PREFS).getInt(KEY_BRIGHTNESS, -1);
    }

    /** The window's brightness: the reader's own level (true), or back to the system's (false). */
    public static void setWindowBrightness(Window window, boolean own) {
        if (window == null) {
            return;
        }
        WindowManager.LayoutParams lp = window.getAttributes();
        int level = own ? getBrightness(window.getContext(), false) : -1;
        lp.screenBrightness = level > 0 ? Math.min(level, 255) / 255f
                : WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
        window.setAttributes(lp);
    }

    /** Applies the reader's brightness to the activity (own), or the system's. */
    public static void setActivityBrightness(Activity activity, boolean own) {
        if (activity != null) {
            setWindowBrightness(activity.getWindow(), own);
        }
    }

    /** A slide of dy pixels in the page's middle: up brightens, down dims, a screen height is the whole range. */
    public static void adjustBrightness(Activity activity, int dy) {
        if (activity == null) {
            return;
        }
        int height = activity.getResources().getDisplayMetrics().heightPixels;
        if (height <= 0) {
            return;
        }
        int level = getBrightness(activity, true);
        if (level <= 0) {
            level = 128;
        }
        level = Math.max(1, Math.min(255, level - dy * 255 / height));
        KVStorage.apply(KVStorage.getEditor(READ_PREFS).putInt(KEY_BRIGHTNESS, level));
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.screenBrightness = level / 255f;
        activity.getWindow().setAttributes(lp);
    }

    public static void setOrientation(Activity activity, int orientation) {
        if (activity != null) {
            activity.setRequestedOrientation(orientation);
        }
    }

    /** Before the night switch: the screen brightness goes back to the reader's own level. */
    public static void onNightModeSwitch(Activity activity) {
        setActivityBrightness(activity, true);
    }

    /**
     * Turns night mode on or off for the app and keeps the choice; the screen restyles itself
     * through its theme callbacks, as the skin engine has it do.
     */
    public static void setNightMode(Activity activity, boolean night) {
        NightModeConfig.isNightMode = night;
        NightModeState.save(activity, night);
        if (activity instanceof ISkinnableActivityProcessor.Callback) {
            ((ISkinnableActivityProcessor.Callback) activity).onPreThemeChanged();
            ((ISkinnableActivityProcessor.Callback) activity).onPostThemeChanged();
        }
    }

    /** Opens the settings page. */
    public static void open(Activity activity) {
        if (activity != null) {
            activity.startActivity(new Intent(activity, SettingActivity.class));
        }
    }

    /**
     * Sends the user to buy the package (buyType of the book's tag) on the VIP page. A user who is
     * not logged in gets there once logged in: the returned task does it (null when logged in).
     * The listener is kept until the purchase is reported through onPackageBought.
     */
    public static LoginCallback openBuyPackage(final int buyType, final Activity activity, BuyPackageListener listener) {
        pendingBuyListener = listener;
        if (LoginManager.isLoggedIn()) {
            JumpActivityUtil.goOpenVip(activity, "buy_package_" + buyType);
            return null;
        }
        return new LoginCallback() {
            @Override
            public void onLoginResult(int result) {
                if (result == 1 && activity != null && !activity.isFinishing()) {
                    JumpActivityUtil.goOpenVip(activity, "buy_package_" + buyType);
                }
            }
        };
    }

    /** Called by the pay result of the package: tells the screen that sent the user there. */
    public static void onPackageBought() {
        BuyPackageListener listener = pendingBuyListener;
        pendingBuyListener = null;
        if (listener != null) {
            listener.onPackageBought();
        }
    }

    /**
     * Shows the audio floating button for the audio playing now (state 0 hides it): selected while
     * it plays, described by its title and the time played; the state is kept in AudioFloatingState.
     */
    public static void updateAudioFloating(int state, Activity activity, AudioFloatingWindowView view, long time,
                                           boolean isPlaying, String title) {
        AudioFloatingState.getInstance().update(time, isPlaying, title);
        if (view == null) {
            return;
        }
        if (state == 0) {
            view.setVisibility(View.GONE);
            return;
        }
        view.setVisibility(View.VISIBLE);
        view.setSelected(isPlaying);
        long seconds = Math.max(0, time / 1000);
        view.setContentDescription((title == null ? "" : title) + " "
                + String.format(java.util.Locale.US, "%02d:%02d", seconds / 60, seconds % 60));
    }
}
