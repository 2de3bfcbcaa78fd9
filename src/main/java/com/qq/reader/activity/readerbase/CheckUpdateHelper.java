/*
 * Runs the app update check from request to install prompt. checkUpdate and checkUpdateInternal
 * queue a network task whose listener parses the reply, copies the version data into
 * Config.ServerConfig and posts a message code to a Handler. handleMessage then starts a download,
 * shows the update or install dialog through MyAlertDialogFragment (which calls back into
 * createDialog), or shows a failure toast. Dialog buttons hand work to ReaderUpdateHandler, which
 * reports download progress back through onDownloadStart and onDownloadProgress to drive a
 * notification. The flags userInitiated, showDialog and suppressErrorToast are overwritten by each
 * check and read later by the handler and the button callbacks, so overlapping checks share them.
 */
package com.qq.reader.activity.readerbase;

import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.fragment.app.FragmentActivity;

import com.qq.reader.appconfig.Config;
import com.qq.reader.common.protocol.Update;
import com.qq.reader.common.readertask.protocol.AppUpdateTask;
import com.qq.reader.common.utils.Utility;
import com.qq.reader.cservice.download.app.ReaderUpdateHandler;
import com.qq.reader.statistics.EventTrackAgent;
import com.qq.reader.view.ReaderToast;
import com.xx.pay.R;
import com.xx.reader.ReaderApplication;
import com.xx.reader.common.ui.widget.CommonDialog;
import com.ixlefen.baseutil.YWResUtil;
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolTask;
import com.ixlefen.component.rdm.RDM;
import com.ixlefen.component.task.ReaderTaskHandler;

public class CheckUpdateHelper implements MyAlertDialogFragment.DialogHost, Handler.Callback, ReaderUpdateHandler.Callbacks {

    private final String logTag = "CheckUpdateHelper";
    private Application application;
    private FragmentActivity activity;

    // 是否由用户主动点击检查
    private boolean userInitiated = true;
    // 在检测到新版本后是否要弹出对话框
    private boolean showDialog = true;
    /**
     * When true, a failed or empty check shows no toast; it is also one of the conditions for the
     * silent-download path in the listener.
     */
    private boolean suppressErrorToast = false;

    /**
     * Passed to MyAlertDialogFragment.newInstance and handed back as the id in createDialog to
     * pick which dialog is built.
     */
    protected final int updateDialogId = 104;
    protected final int installDialogId = 105;

    /**
     * Handler(Callback) binds to the Looper of the thread that constructs this helper, so
     * handleMessage runs there even though the network listener posts from the task's callback.
     */
    private Handler handler = new Handler(this);
    ReaderUpdateHandler updateHandler;
    /**
     * Stays null until the first onDownloadStart and acts as the "notification started" marker;
     * onDownloadProgress ignores progress until then.
     */
    NotificationManager notificationManager = null;
    NotificationCompat.Builder notificationBuilder;
    Notification notification;

    /**
     * With a null activity the application from ReaderApplication is used as the context, but
     * showUpdateDialog then shows nothing because it needs the activity's fragment manager.
     */
    public CheckUpdateHelper(FragmentActivity activity) {
        this.activity = activity;
        if (activity != null) {
            this.application = activity.getApplication();
        } else {
            this.application = ReaderApplication.getApplicationImp();
        }
        this.updateHandler = new ReaderUpdateHandler(activity);
    }

    private Context getContext() {
        if (activity != null) {
            return this.activity;
        } else {
            return this.application;
        }
    }

    /**
     * Only possible with an activity; otherwise the request is silently dropped.
     */
    private void showUpdateDialog(int dialogId) {
        if (activity != null) {
            MyAlertDialogFragment.newInstance(dialogId, null, this).show(activity.getSupportFragmentManager(), "dialog");
        }
    }

    @Override
    public void onDownloadStart() {
        // The notification is set up only once per helper, because the manager is kept afterwards
        // and later calls skip this block. The content intent wraps an empty Intent, and the fixed
        // id 1000 lets later progress updates replace the same notification.
        if (notificationManager == null) {
            notificationManager = (NotificationManager) getContext().getSystemService(Context.NOTIFICATION_SERVICE);
            notificationBuilder = Utility.getNotificationBuilder(getContext(), "update");
            notification = notificationBuilder
                    .setContentTitle(getContext().getResources().getString(R.string.app_name) + "最新版")
                    .setContentText("下载中..." + 0 + "%")
                    .setContentIntent(PendingIntent.getActivity(getContext().getApplicationContext(), 0, new Intent(), 0))
                    .build();
            notificationManager.notify(1000, notification);
        }
    }

    @Override
    public void onDownloadProgress(int progress) {
        if (notificationManager != null) {
            // Any value other than 100 rewrites the text, for example progress 42 gives
            // "下载中...42%". At exactly 100 the progress notification is cancelled and replaced
            // under the same id by one built on the "active" channel saying the download is
            // complete.
            if (progress != 100) {
                notificationBuilder.setContentText("下载中..." + progress + "%");
                notification = notificationBuilder.build();
                notificationManager.notify(1000, notification);
            } else {
                notificationManager.cancel(1000);
                notificationBuilder = Utility.getNotificationBuilder(getContext(), "active");
                notification = notificationBuilder
                        .setContentTitle(getContext().getResources().getString(R.string.app_name) + "最新版")
                        .setContentText("下载完成")
                        .setContentIntent(PendingIntent.getActivity(getContext().getApplicationContext(), 0, new Intent(), 0))
                        .build();
                notificationManager.notify(1000, notification);
            }
        }
    }

    @Override
    public Dialog createDialog(int id, Bundle args) {
        Dialog dialog = null;
        boolean canCancel = true;
        //强制更新
        boolean necessary = Config.ServerConfig.updateType == 1;
        if (!necessary) {
            canCancel = true;
        } else {
            canCancel = false;
        }
        switch (id) {
            // 下载对话框
            case updateDialogId: {
                // The "dialog shown" statistic is sent only for automatic checks that are allowed
                // to show a dialog.
                if (!userInitiated && this.showDialog) {
                    //打开弹窗的统计
                    RDM.stat("event_D72", null, ReaderApplication.getApplicationImp());
                }
                StringBuffer sb = new StringBuffer();
                sb.append(getContext().getText(com.xx.reader.R.string.dialog_update_note));
                String updateInfo = Config.ServerConfig.intro;
                // The body is the fixed note, plus the server's intro on a new line when it is
                // non-empty.
                if (updateInfo != null && updateInfo.length() > 0) {
                    sb.append("\n");
                    sb.append(Config.ServerConfig.intro);
                }

                CommonDialog.Builder builder = new com.xx.reader.common.ui.widget.CommonDialog.Builder(getContext())
                        .setMainTitle(YWResUtil.getString2(getContext(), com.xx.reader.R.string.dialog_update_note_title))
                        .setContent(sb.toString())
                        .setGravity(Gravity.BOTTOM);

                // An optional update gets two buttons; a forced one gets a single button added
                // through setPositiveButtonWithDismiss with false.
                if (!necessary) {
                    builder.setPositiveButton("立即更新", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            getUpdateHandler().startDownload(getContext(), userInitiated, CheckUpdateHelper.this);
                            if (!userInitiated && showDialog) {
                                //立即升级按钮点击的统计
                                RDM.stat("event_D74", null, ReaderApplication.getApplicationImp());
                            }
                            // Both buttons clear the shared downloadUrl in Config.ServerConfig
                            // after handling the click.
                            Config.ServerConfig.downloadUrl = null;
                            EventTrackAgent.onClick(v);
                        }
                    });

                    builder.setNegativeButton("暂不更新", new View.OnClickListener() {
                        @Override
                        public void onClick(final View v) {
                            if (!userInitiated && showDialog) {
                                RDM.stat("event_D73", null, ReaderApplication.getApplicationImp());
                            }
                            Config.ServerConfig.downloadUrl = null;
                            EventTrackAgent.onClick(v);
                        }
                    });
                } else {
                    builder.setPositiveButtonWithDismiss("立即更新", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Checks in order: no handler, a download in progress (toast), an APK
                            // already downloaded (install it); only if none of these apply does it
                            // start a download. Each early exit still records the click.
                            if (getUpdateHandler() == null) {
                                EventTrackAgent.onClick(v);
                                return;
                            }
                            if (getUpdateHandler().isDownloading()) {
                                ReaderToast.makeText(getContext(), "正在下载中，请稍后...", Toast.LENGTH_SHORT).show();
                                EventTrackAgent.onClick(v);
                                return;
                            }
                            if (getUpdateHandler().isApkDownloaded()) {
                                getUpdateHandler().installApk(getContext());
                                EventTrackAgent.onClick(v);
                                return;
                            }
                            getUpdateHandler().startDownload(getContext(), userInitiated, CheckUpdateHelper.this);
                            if (!userInitiated && showDialog) {
                                RDM.stat("event_D74", null, ReaderApplication.getApplicationImp());
                            }
                            Config.ServerConfig.downloadUrl = null;
                            EventTrackAgent.onClick(v);
                        }
                    }, false);
                }

                dialog = builder.build();

                dialog.setCanceledOnTouchOutside(canCancel);
                final boolean canCancelTouchKey = canCancel;
                dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        // Returning true consumes the key, so back, search and menu do nothing
                        // while the dialog is not cancelable; when it is cancelable, false leaves
                        // the dialog's default handling in place.
                        return (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_SEARCH || keyCode == KeyEvent.KEYCODE_MENU) && !canCancelTouchKey;
                    }
                });
            }
            break;
            // 安装对话框
            case installDialogId: {
                if (!userInitiated && this.showDialog) {
                    RDM.stat("event_D72", null, ReaderApplication.getApplicationImp());
                }

                StringBuffer sb = new StringBuffer();
                sb.append(getContext().getText(com.xx.reader.R.string.dialog_install_note));
                String updateInfo = Config.ServerConfig.intro;
                if (updateInfo != null && updateInfo.length() > 0) {
                    sb.append("\n");
                    sb.append(Config.ServerConfig.intro);
                }

                CommonDialog.Builder builder = new com.xx.reader.common.ui.widget.CommonDialog.Builder(getContext())
                        .setMainTitle("安装新版本")
                        .setGravity(Gravity.BOTTOM)
                        .setContent(sb.toString());

                if (!necessary) {
                    builder.setPositiveButton(
                            "立即安装",
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    getUpdateHandler().installApk(getContext());
                                    if (!userInitiated && showDialog) {
                                        RDM.stat("event_D74", null, ReaderApplication.getApplicationImp());
                                    }
                                    Config.ServerConfig.downloadUrl = null;
                                    EventTrackAgent.onClick(v);
                                }
                            });
                    builder.setNegativeButton(
                            "暂不安装",
                            new View.OnClickListener() {
                                @Override
                                public void onClick(final View v) {
                                    if (!userInitiated && showDialog) {
                                        RDM.stat("event_D73", null, ReaderApplication.getApplicationImp());
                                    }
                                    Config.ServerConfig.downloadUrl = null;
                                    EventTrackAgent.onClick(v);
                                }
                            });
                } else {
                    // A forced install offers only the install button, so there is no decline
                    // path.
                    builder.setPositiveButtonWithDismiss("立即安装", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            getUpdateHandler().installApk(getContext());
                            if (!userInitiated && showDialog) {
                                RDM.stat("event_D74", null, ReaderApplication.getApplicationImp());
                            }
                            Config.ServerConfig.downloadUrl = null;
                            EventTrackAgent.onClick(v);
                        }
                    }, false);
                }
                dialog = builder.build();

                dialog.setCanceledOnTouchOutside(canCancel);
                final boolean canCancelTouchKey = canCancel;
                dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        return (keyCode == KeyEvent.KEYCODE_BACK
                                || keyCode == KeyEvent.KEYCODE_SEARCH
                                || keyCode == KeyEvent.KEYCODE_MENU)
                                && !canCancelTouchKey;
                    }
                });
            }
            break;
        }
        return dialog;
    }

    @Override
    public void onFragmentDialogCancel(final DialogInterface dialog) {
    }

    /**
     * An ordinary check: error toasts are allowed and there is no follow-up action.
     */
    public void checkUpdate(boolean userInitiated, boolean showDialog) {
        checkUpdateInternal(userInitiated, showDialog, false, null);
    }

    public void checkUpdateInternal(boolean userInitiated, boolean showDialog, boolean suppressErrorToast, final Runnable nextAction) {
        // 主动检查且当前不允许检查时直接返回
        if (userInitiated) {
            // Only user-initiated checks are gated by canCheckUpdate, and a refused check returns
            // before the instance flags change. Automatic checks always run.
            if (!getUpdateHandler().canCheckUpdate()) {
                return;
            }
        }
        this.userInitiated = userInitiated;
        this.showDialog = showDialog;
        this.suppressErrorToast = suppressErrorToast;

        ReaderJSONNetTaskListener checkUpdateListener = new ReaderJSONNetTaskListener() {
            @Override
            public void onConnectionError(final ReaderProtocolTask readerProtocolTask, final Exception e) {
                // A connection error posts 10004, which handleMessage consumes without any visible
                // effect.
                if (handler != null) {
                    handler.sendMessage(handler.obtainMessage(10004));
                }
                Config.ServerConfig.checkFinished = true;
            }

            @Override
            public void onConnectionRecieveData(ReaderProtocolTask task, String json, long timeCost) {
                try {
                    Update update = Update.parseUpdate(getContext(), json);
                    // A missing reply or one without a download URL counts as "no update" and is
                    // reported through message 10002.
                    if (update == null || update.getDownloadUrl() == null) {
                        if (handler != null) {
                            handler.obtainMessage(10002).sendToTarget();
                        }
                        Config.ServerConfig.checkFinished = true;
                        return;
                    }
                    String string = update.getDownloadUrl();
                    // The server's values are stored globally before any branch below runs, so the
                    // dialogs built later read them from Config.ServerConfig.
                    Config.ServerConfig.updateType = update.getUpdateType();
                    Config.ServerConfig.downloadUrl = string;
                    Config.ServerConfig.version = update.getVersion();
                    Config.ServerConfig.intro = update.getIntro();
                    if (string != null && handler != null) {
                        // 有新版，如果静默下载则开始下载
                        if (CheckUpdateHelper.this.showDialog && Config.ServerConfig.updateType == 2
                                && getUpdateHandler().tryDownloadSilently(getContext()) && suppressErrorToast) {
                            if (nextAction != null) {
                                nextAction.run();
                            }
                            Config.ServerConfig.checkFinished = true;
                            return;
                        }
                        // An automatic check that finds the APK already downloaded asks for the
                        // install dialog; otherwise showDialog posts 10001 with the URL. Only when
                        // neither applies does nextAction run, so it is skipped whenever a message
                        // is posted.
                        if (!CheckUpdateHelper.this.userInitiated && getUpdateHandler().isApkDownloaded()) {
                            handler.sendMessage(handler.obtainMessage(110002));
                        } else if (CheckUpdateHelper.this.showDialog) {
                            handler.sendMessage(handler.obtainMessage(10001, string));
                        } else if (nextAction != null) {
                            nextAction.run();
                        }
                    }

                } catch (Exception xmlpe) {
                    // A parse failure is reported like an empty reply; checkFinished is still set
                    // by the line after the catch block.
                    Log.e("onConnectionRecieveData", "read xml error", xmlpe);
                    if (handler != null) {
                        handler.obtainMessage(10002, null).sendToTarget();
                    }
                }
                Config.ServerConfig.checkFinished = true;
            }
        };
        AppUpdateTask checkUpdateTask = new AppUpdateTask(checkUpdateListener);

        ReaderTaskHandler.getInstance().addTask(checkUpdateTask);
    }

    @Override
    public boolean handleMessage(Message message) {
        switch (message.what) {
            // 检测到新版本
            case 10001: {
                // The check state is saved first. A user-initiated check then downloads straight
                // away, and an automatic one shows the update dialog; the URL carried in the
                // message is not read.
                Config.ServerConfig.saveCheckState(getContext().getApplicationContext());
                if (userInitiated) {
                    getUpdateHandler().startDownload(getContext(), userInitiated, this);
                } else {
                    showUpdateDialog(updateDialogId);
                }
            }
            return true;
            // 没有可用的更新信息或解析失败
            case 10002: {
                Config.ServerConfig.saveCheckState(getContext().getApplicationContext());
                // The failure toast is shown only for automatic checks that did not ask to
                // suppress it.
                if (!userInitiated && !suppressErrorToast) {
                    ReaderToast.makeText(getContext().getApplicationContext(), com.xx.reader.R.string.dialog_update_failed, Toast.LENGTH_SHORT).show();
                }
            }
            return true;
            // Sent only for automatic checks whose APK is already on disk.
            case 110002: {
                showUpdateDialog(installDialogId);
            }
            return true;
            // Connection errors are swallowed here; unlike 10001 and 10002, this case does not
            // save the check state.
            case 10004:
                return true;
            // Returning false lets the Handler fall back to its own handleMessage for unknown
            // codes.
            default:
                return false;
        }
    }

    /**
     * Returns the ReaderUpdateHandler created in the constructor; this class never replaces it.
     */
    public ReaderUpdateHandler getUpdateHandler() {
        return updateHandler;
    }
}
