/*
 * Exposes static entry points that drive game downloads by sending explicit broadcasts to
 * DownloadBroadcastReceiver4Game. Each broadcast carries an integer action and the package name,
 * and the package name's hashCode serves as the game id. startDownload opens an already installed
 * game, or stops with a toast when offline. Otherwise, for normalized status 2 or 4 on a non-Wi-Fi
 * network, it waits for a confirmation dialog before sending. Pause, cancel and delete send
 * actions 3, 4 and 5, and their batch forms split a comma-separated list. registerCallback
 * installs the bridge that reports progress back to the host.
 */
package com.qq.reader.component.gamedownload.cservice;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.qq.reader.component.download.netstatus.ContinueType;
import com.qq.reader.component.download.sdk.QRDownloadPluginManager;
import com.qq.reader.component.download.utils.NetWorkUtil4Game;
import com.qq.reader.component.gamedownload.message.DownloadMessage4Game;

import java.io.File;

/**
 * 游戏下载helper
 */
public class SimpleGameDownloadHelper {
    /**
     * 设置下载进度回调：每个任务的进度以JSON（NAME, PACKAGE, STATE, VALUE, CURRENTSIZE, SIZE,
     * DOWNLOADSPEED）交给callback
     */
    public static void registerCallback(IDownloadProgressCallBack4Game callback) {
        // The callback is stored in the bridge's field, and a null callback is accepted here; it
        // only fails later, when the bridge throws on the first progress update.
        SimpleGameDownloadHelperProgressCallback progressCallback = new SimpleGameDownloadHelperProgressCallback();
        progressCallback.callback = callback;
        DownloadMessage4Game.getInstance().setProgressCallBack(progressCallback);
    }

    /**
     * 开始下载
     *
     * @param activity    activity对象
     * @param gameName    游戏名称
     * @param packageName 包名
     * @param downloadUrl 游戏下载url
     * @param iconUrl     游戏图标地址
     * @param jumpBackUrl 回流地址
     * @param status      下载状态
     */
    public static void startDownload(final Activity activity, final String gameName, final String packageName, final String downloadUrl, final String iconUrl, final String jumpBackUrl, final int status) {
        // A null activity makes the whole call a silent no-op.
        if (activity == null) {
            return;
        }

        // Any exception from the install check, launch, network check, dialog or broadcast path is
        // only printed, so callers get no failure signal.
        try {
            // An installed package (found with at least one activity) is opened instead of
            // downloaded, whatever the status.
            if (Utlity4Game.isPackageInstalled(activity, packageName)) {
                Utlity4Game.launchApp(activity, packageName);
                return;
            }
            // Offline requests stop here with a short toast, and no broadcast is sent.
            if (!NetWorkUtil4Game.isNetworkAvailable(activity)) {
                QRDownloadPluginManager.getInstance().showToast(activity, "当前无网络，请检查后重试", Toast.LENGTH_SHORT);
                return;
            }
            startDownloadChecked(activity, gameName, packageName, downloadUrl, iconUrl, jumpBackUrl, status);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 下载
     *
     * @param activity    当前activity
     * @param gameName    游戏名称
     * @param packageName 包名
     * @param downloadUrl 下载地址
     * @param iconUrl     图标地址
     * @param jumpBackUrl 回调地址
     * @param status      下载状态
     */
    private static void startDownloadChecked(final Activity activity, final String gameName, final String packageName, final String downloadUrl, final String iconUrl, final String jumpBackUrl, final int status) {
        // The normalized value, not the raw status, is what is later sent as the broadcast action.
        final int statusCode = DownloadStateChanger.normalizeStatus(status);
        // This is a one-element array so the anonymous Runnable can replace the network type. It
        // starts as ON_WIFI and becomes ON_4G only when the dialog runs that Runnable.
        final ContinueType[] continueTypes = new ContinueType[]{ContinueType.ON_WIFI};
        // Only codes 2 and 4 are gated on Wi-Fi, and every other code is sent at once with
        // ON_WIFI. For example, code 2 on mobile data shows the dialog, while code 2 on Wi-Fi
        // sends immediately.
        if (statusCode == 4 || statusCode == 2) {//非WiFi时先让用户确认
            if (!NetWorkUtil4Game.isWifi(activity)) {
                // On a non-Wi-Fi network the broadcast is sent only from this Runnable, so nothing
                // is sent unless the dialog runs it.
                QRDownloadBusinessPlugin4Game.getInstance().getAlertDialog().show(activity, new Runnable() {
                    @Override
                    public void run() {
                        continueTypes[0] = ContinueType.ON_4G;
                        // The game id is String.hashCode of the package name widened to long.
                        // pauseGame, cancelGame and deleteGame derive the same value, so their
                        // broadcasts address the same game.
                        sendDownloadBroadcast(activity, gameName, packageName, downloadUrl, iconUrl, jumpBackUrl, statusCode, packageName.hashCode(), continueTypes[0]);
                    }
                });
            } else {
                sendDownloadBroadcast(activity, gameName, packageName, downloadUrl, iconUrl, jumpBackUrl, statusCode, packageName.hashCode(), continueTypes[0]);
            }
        } else {
            sendDownloadBroadcast(activity, gameName, packageName, downloadUrl, iconUrl, jumpBackUrl, statusCode, packageName.hashCode(), continueTypes[0]);
        }
    }

    /**
     * 内部发送下载广播
     *
     * @param activity    activity对象
     * @param gameName    游戏名称
     * @param packageName 包名
     * @param downloadUrl 下载地址
     * @param iconUrl     图标地址
     * @param jumpBackUrl 回调地址
     * @param action      操作
     * @param gameId      id
     */
    private static void sendDownloadBroadcast(Activity activity, String gameName, String packageName, String downloadUrl, String iconUrl, String jumpBackUrl, int action, long gameId, ContinueType type) {
        // The Intent names the receiver class explicitly, so only that component receives it.
        Intent in = new Intent(activity, DownloadBroadcastReceiver4Game.class);
        in.putExtra("action", action);
        // Action 2 carries everything needed to create a download, including the chosen network
        // type. Any other action carries only gameId and packageName; for example, action 4 sends
        // no URL.
        if (action == 2) {
            in.putExtra("gameName", gameName);
            in.putExtra("packageName", packageName);
            in.putExtra("downloadUrl", downloadUrl);
            in.putExtra("iconUrl", iconUrl);
            in.putExtra("jumpBackUrl", jumpBackUrl);
            in.putExtra("dl_network_type", type);
        } else {
            in.putExtra("gameId", gameId);
            in.putExtra("packageName", packageName);
        }
        if (activity != null) {
            activity.sendBroadcast(in);
        }
    }


    /**
     * Sends action 5 using the same gameId and packageName pair as pause and cancel. packageName
     * is dereferenced unchecked, and the result is always true, whatever the receiver does.
     */
    public static boolean deleteGame(Activity activity, String packageName) {
        Intent in = new Intent(activity, DownloadBroadcastReceiver4Game.class);
        in.putExtra("gameId", (long) packageName.hashCode());
        in.putExtra("packageName", packageName);
        in.putExtra("action", 5);
        activity.sendBroadcast(in);
        return true;
    }

    /**
     * 取消下载
     *
     * @param activity    activity对象
     * @param packageName 包名
     * @return 是否取消成功
     */
    public static boolean cancelGame(Activity activity, String packageName) {
        // Sends action 4. The true result only means the broadcast was handed to the system, not
        // that anything was cancelled.
        Intent in = new Intent(activity, DownloadBroadcastReceiver4Game.class);
        in.putExtra("gameId", (long) packageName.hashCode());
        in.putExtra("packageName", packageName);
        in.putExtra("action", 4);
        activity.sendBroadcast(in);
        return true;
    }


    /**
     * 批量取消下载
     *
     * @param activity    activity对象
     * @param packageName 包名数组
     * @return 是否成功
     */
    public static boolean cancelGames(Activity activity, final String packageName) {
        // Null or empty input sends nothing but still returns true. Otherwise the names are
        // cancelled one at a time; split drops trailing empty pieces, so "a,b," cancels "a" and
        // "b".
        if (packageName != null && packageName.length() > 0) {
            if (packageName.contains(",")) {
                String[] names = packageName.split(",");
                for (String pn : names) {
                    cancelGame(activity, pn);
                }
            } else {
                cancelGame(activity, packageName);
            }
        }

        return true;
    }

    /**
     * 暂停游戏下载
     *
     * @param activity     activity对象
     * @param packageNames 包名数组
     * @return 是否暂停成功
     */
    public static boolean pauseGames(Activity activity, String packageNames) {
        if (packageNames != null && packageNames.length() > 0) {
            if (packageNames.contains(",")) {
                String[] names = packageNames.split(",");
                // The length check only matters for input made entirely of commas, such as ",",
                // which split turns into an empty array.
                if (names.length > 0) {
                    for (String packageName : names) {
                        pauseGame(activity, packageName);
                    }
                }
            } else {
                pauseGame(activity, packageNames);
            }
        }
        return true;
    }

    /**
     * 暂停
     *
     * @param activity    当前activity界面
     * @param packageName 要暂停app的包名
     * @return 是否成功
     */
    public static boolean pauseGame(Activity activity, String packageName) {
        // Sends action 3 with the shared gameId scheme, and the true result is unconditional.
        Intent in = new Intent(activity, DownloadBroadcastReceiver4Game.class);
        in.putExtra("gameId", (long) packageName.hashCode());
        in.putExtra("packageName", packageName);
        in.putExtra("action", 3);
        activity.sendBroadcast(in);
        return true;
    }

    public static boolean installLocalApk(Context context, String packagename) {
        // Looks for <packagename>.apk in the directory named by the plugin's getChannelId() value.
        // If the file is missing, false is returned and no installer starts.
        File apkFile = new File(QRDownloadBusinessPlugin4Game.getInstance().getChannelId(), packagename.concat(".apk"));
        if (apkFile.exists()) {
            // True means the install flow was started, not that installation finished, since
            // installApk only prints its own errors.
            Utlity4Game.installApk(context, apkFile);
            return true;
        } else {
            return false;
        }
    }

}
