/*
 * Lazily created singleton that gives the download framework the game module type, a module
 * factory, a notification configuration and a non-WiFi confirmation dialog. It also holds the
 * report wrapper, channel id, install listener and metered flag. Creating the instance builds the
 * default dialog and notification config and registers the package install receiver. configure,
 * setChannelId and setNotificationConfig return the instance for chaining. The channel id must be
 * set before any DownloadTask4Game is created, because each task reads it in its constructor.
 */
package com.qq.reader.component.gamedownload.cservice;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Toast;

import com.qq.reader.component.download.custom.IDownloadOn4GAlertDialog;
import com.qq.reader.component.download.sdk.IQRDownloadBusinessPlugin;
import com.qq.reader.component.download.sdk.IQRDownloadNotificationConfig;
import com.qq.reader.component.download.sdk.QRDownloadPluginManager;
import com.qq.reader.component.download.sdk.QrNotificationChannel;
import com.qq.reader.component.download.task.IDownloadModuleFactory;
import com.qq.reader.component.gamedownload.IDownloadModuleFactory4Game;
import com.qq.reader.component.gamedownload.TaskModuleTypeGame;
import com.qq.reader.component.gamedownload.listener.ApkInstallListener;
import com.qq.reader.component.gamedownload.rdm.DLoadRDM;
import com.qq.reader.component.gamedownload.rdm.DLoadRDMWrapper;
import com.qq.reader.component.gamedownload.rdm.IRdmUserInfo;
import com.qq.reader.statistics.EventTrackAgent;
import com.qq.reader.statistics.hook.HookToast;
import com.qq.reader.statistics.hook.view.HookAlertDialog;

public class QRDownloadBusinessPlugin4Game implements
        IQRDownloadBusinessPlugin {

    private static QRDownloadBusinessPlugin4Game instance;

    private IDownloadOn4GAlertDialog alertDialog;

    /**
     * Created in the constructor, so getRdm never returns null. configure sets its delegate and
     * user info.
     */
    private DLoadRDMWrapper rdmWrapper;

    private String channelId;

    private IQRDownloadNotificationConfig notificationConfig;

    private GameInstallBroadcastReceiver installReceiver;

    /**
     * Defaults to false and is only stored and returned here.
     */
    private boolean meteredAllowed = false;

    private ApkInstallListener installListener;

    private QRDownloadBusinessPlugin4Game() {
        rdmWrapper = new DLoadRDMWrapper();
        initListeners();
    }

    public void setMeteredAllowed(boolean meteredAllowed) {
        this.meteredAllowed = meteredAllowed;
    }

    public boolean isMeteredAllowed() {
        return this.meteredAllowed;
    }

    /**
     * The first call builds the instance, which also registers the install receiver; later calls
     * return the same object.
     */
    public static QRDownloadBusinessPlugin4Game getInstance() {
        if (instance == null) {
            instance = new QRDownloadBusinessPlugin4Game();
        }
        return instance;
    }

    public void setAlertDialog(IDownloadOn4GAlertDialog dialog) {
        this.alertDialog = dialog;
    }

    /**
     * Sets the report delegate and user info on the wrapper and returns this for chaining. The
     * same wrapper, returned by getRdm, is what GameInstallBroadcastReceiver reports through.
     */
    public QRDownloadBusinessPlugin4Game configure(DLoadRDM dLoadRDM,
        IRdmUserInfo dLoadRDMUserInfo) {
        rdmWrapper.setDelegate(dLoadRDM);
        rdmWrapper.setUserInfo(dLoadRDMUserInfo);
        return this;
    }

    public DLoadRDM getRdm() {
        return this.rdmWrapper;
    }

    public QRDownloadBusinessPlugin4Game setChannelId(String channelId) {
        this.channelId = channelId;
        return this;
    }

    public QRDownloadBusinessPlugin4Game setNotificationConfig(
        IQRDownloadNotificationConfig config) {
        this.notificationConfig = config;
        return this;
    }

    public void setInstallListener(ApkInstallListener listener) {
        this.installListener = listener;
    }

    public ApkInstallListener getInstallListener() {
        return this.installListener;
    }

    // Sets up the default non-WiFi dialog, notification config and install receiver.
    private void initListeners() {
        alertDialog = new IDownloadOn4GAlertDialog() {
            @Override
            public void show(Activity activity, final Runnable finallyRunnable) {
                HookAlertDialog.Builder mOn3GAlertDialogBuilder =
                    new HookAlertDialog.Builder(activity);
                mOn3GAlertDialogBuilder.setTitle("下载");
                mOn3GAlertDialogBuilder.setMessage("当前为非WiFi环境，下载将消耗流量");
                // The positive button runs the caller's runnable before dismissing the dialog,
                // while the negative button only dismisses it. Both track the click afterwards.
                mOn3GAlertDialogBuilder.setPositiveButton("下载",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog,
                            int which) {
                            finallyRunnable.run();
                            dialog.cancel();
                            EventTrackAgent.trackDialogButtonClick(dialog, which);
                        }
                    });
                mOn3GAlertDialogBuilder.setNegativeButton("取消",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog,
                            int which) {
                            dialog.cancel();
                            EventTrackAgent.trackDialogButtonClick(dialog, which);
                        }
                    });

                mOn3GAlertDialogBuilder.show();
            }
        };

        notificationConfig = new IQRDownloadNotificationConfig() {

            @Override
            public Intent getClickIntent(String fullName) {
                ((HookToast) HookToast
                    .makeText(QRDownloadPluginManager.getInstance().getContext(),
                        "点击下载的游戏跳转路径", Toast.LENGTH_SHORT))
                    .show();
                return null;
            }

            @Override
            public QrNotificationChannel getChannel() {
                // Notifications go to one high-importance channel, which is created anew on each
                // call with the same id and name.
                return new QrNotificationChannel("downloadgame",
                    "游戏下载", NotificationManager.IMPORTANCE_HIGH);
            }

            @Override
            public int getNotificationSmallIcon() {
                // All four icon getters return the same system default app icon.
                return android.R.drawable.sym_def_app_icon;
            }

            @Override
            public int getNotificationLargeIcon() {
                return android.R.drawable.sym_def_app_icon;
            }

            @Override
            public int getNotificationSuccessIcon() {
                return android.R.drawable.sym_def_app_icon;
            }

            @Override
            public int getNotificationFailIcon() {
                return android.R.drawable.sym_def_app_icon;
            }
        };

        // Registration happens inside the constructor. If getting the plugin manager's context or
        // registering throws, register catches the exception and the receiver stays unregistered.
        installReceiver = new GameInstallBroadcastReceiver();
        installReceiver.register();
    }

    @Override
    public Class<? extends TaskModuleTypeGame> getType() {
        return TaskModuleTypeGame.class;
    }

    @Override
    public IDownloadModuleFactory getModuleFactory() {
        // A new factory object is returned on every call.
        return new IDownloadModuleFactory4Game();
    }

    public String getChannelId() {
        return channelId;
    }

    @Override
    public IQRDownloadNotificationConfig getNotificationConfig() {
        return this.notificationConfig;
    }

    public IDownloadOn4GAlertDialog getAlertDialog() {
        return alertDialog;
    }
}
