package com.qq.reader.common.config;

import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * Screen metrics, broadcast actions and the run-time configuration the old common layer shares.
 * The metrics start from the system display and are updated by the screens that measure themselves.
 */
public class CommonConstant {

    public static final String ACTION_FREE_TYPE_CHANGED = "com.qq.reader.free.type.changed";
    public static final String ACTION_OPEN_VIP_SUCCESS = "com.qq.reader.openvip.success";
    public static final String ACTION_OPEN_VIP_FAILED = "com.qq.reader.openvip.failed";
    public static final String ACTION_OPEN_VIP_CANCEL = "com.qq.reader.openvip.cancel";
    public static final String ACTION_ERROR_CORRECT_SUBMIT = "com.qq.reader.errorcorrect.submit";
    public static final String ACTION_ERROR_CORRECT_SUCCESS = "com.qq.reader.errorcorrect.success";
    public static final String ACTION_ERROR_CORRECT_FAIL = "com.qq.reader.errorcorrect.fail";
    public static final String ACCOUNT_SWITCH_ACTION = "com.qq.reader.account.switch";
    /** The reading page shows the campaign icon (set when a campaign is on). */
    public static boolean SHOW_ACTIVE_ICON = false;

    public static final int MODE_NORMAL = 0;
    public static final int MODE_READER = 1;
    public static int currentMode = MODE_NORMAL;

    public static float density;
    public static float screenDensity;
    public static int screenWidth;
    public static int screenHeight;
    public static int SCREEN_WIDTH;
    public static int SCREEN_HEIGHT;
    /** screen width and height under their short names */
    public static int d;
    public static int c;
    public static int statusBarHeight;
    public static int STATUS_BAR_HEIGHT;
    public static int navigationBarHeight;
    public static int NAVIGATION_BAR_HEIGHT;
    public static int pageScreenHeight;
    public static int pageWidth;
    public static int pageHeight;
    public static int layoutWidth;
    public static int layoutHeight;
    public static int readViewWidth;
    public static int readViewHeight;
    public static int bitmapWidth;
    public static int bitmapHeight;
    public static int EMPTY_VIEW_MIN_HEIGHT;
    /** focus box of the image picker's crop screens, in pixels */
    public static int CROP_SIZE;
    public static int CROP_FOCUS_SIZE;
    public static int IMAGE_CROP_SIZE;
    public static int AVATAR_FOCUS_SIZE;

    private static volatile boolean exitApp = false;

    static {
        initScreen(Resources.getSystem());
    }

    /** Fills the screen metrics from the given resources' display. */
    public static void initScreen(Resources res) {
        DisplayMetrics dm = res.getDisplayMetrics();
        density = dm.density;
        screenDensity = dm.density;
        screenWidth = SCREEN_WIDTH = d = dm.widthPixels;
        screenHeight = SCREEN_HEIGHT = c = dm.heightPixels;
        int id = res.getIdentifier("status_bar_height", "dimen", "android");
        statusBarHeight = STATUS_BAR_HEIGHT = id > 0 ? res.getDimensionPixelSize(id) : (int) (24 * density);
        id = res.getIdentifier("navigation_bar_height", "dimen", "android");
        navigationBarHeight = NAVIGATION_BAR_HEIGHT = id > 0 ? res.getDimensionPixelSize(id) : 0;
        pageScreenHeight = screenHeight - statusBarHeight;
        pageWidth = layoutWidth = readViewWidth = bitmapWidth = screenWidth;
        pageHeight = layoutHeight = readViewHeight = bitmapHeight = screenHeight;
        EMPTY_VIEW_MIN_HEIGHT = screenHeight / 2;
        CROP_SIZE = CROP_FOCUS_SIZE = IMAGE_CROP_SIZE = AVATAR_FOCUS_SIZE = Math.min(screenWidth, screenHeight) * 3 / 4;
    }

    public static void setExitApp(boolean exit) {
        exitApp = exit;
    }

    public static boolean isExitApp() {
        return exitApp;
    }

    /** Run-time configuration, filled at start by AppConfigInit and Constant. */
    public static class Config {
        public static boolean isTestEnvironment;
        public static boolean traceEnabled;
        public static boolean strictMode;
        public static boolean isRelease;
        public static boolean featureSwitch;
        public static boolean qqLoginOnly;
        public static int runType;
        public static int grayConfig;
        public static int officialServer;
        public static int backupServer;
        public static String webViewHeaderKey = "android";
        public static String baseServerUrl = "";
        /** The app's server, which the recommend ticket's address hangs on. */
        public static String baseUrl = com.xx.reader.appconfig.FlavorConfig.serverUrl;
        public static String clipCodeServerName = "clipcode";
        public static String rootDir = "";
        public static String deviceModel = "";
        /** device type sent with sign-in requests */
        public static String n = "android";
    }
}
