/*
 * Drives fans-club sign-in for a book through two static fields shared by every caller. In mode, 0
 * sends the user to the fans task page, 1 signs in and 2 signs in again; isRequesting blocks a
 * second request while one is in flight. signIn makes sure the user is logged in, then
 * dispatchSignIn either opens the task page or calls requestSignIn, which sends a FansSignInTask
 * and posts the UI for each reply to the main thread. A successful reply shows FansSignInDialog
 * and steps mode down by one. isRequesting is cleared on error replies, when that dialog is
 * dismissed or cancelled, or by the dialog when its activity is finishing.
 */
package com.qq.reader.module.sns.fansclub.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.qq.reader.activity.ReaderBaseActivity;
import com.qq.reader.common.login.ILoginNextTask;
import com.qq.reader.common.utils.JumpActivityUtil;
import com.qq.reader.common.utils.NightModeUtil;
import com.qq.reader.login.client.api.define.LoginManager;
import com.qq.reader.module.sns.fansclub.task.FansSignInTask;
import com.qq.reader.statistics.EventTrackAgent;
import com.qq.reader.view.AlertDialog;
import com.qq.reader.view.OnNightModeDialogDismissListener;
import com.qq.reader.view.ReaderToast;
import com.xx.pay.R;
import com.xx.reader.ReaderApplication;
import com.ixlefen.baseutil.YWNetUtil;
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolTask;
import com.ixlefen.component.task.ReaderTaskHandler;

import org.json.JSONObject;

public class FansSignInHelper {
    /**
     * Set before a request is sent and reset once its reply has been handled; for a successful
     * reply that is only when the dialog closes. While true, requestSignIn returns at once.
     */
    static boolean isRequesting = false;
    /**
     * Starts at 1, meaning a plain sign-in until handleSignIn or a server reply changes it.
     */
    static int mode = 1;

    /**
     * When the user is logged out, the activity must be a ReaderBaseActivity, since a login
     * follow-up is registered there and login starts with code 14. The dispatch then happens only
     * if the login step reports state 1.
     */
    public static synchronized void signIn(final Activity activity, final long bid, final int comeForm, SignInCallback callback) {
        if (LoginManager.isLogin()) {
            dispatchSignIn(activity, bid, comeForm, callback);
        } else { //未登录流程
            ILoginNextTask nextTask = new ILoginNextTask() {
                @Override
                public void onNextStep(int currentState) {
                    if (currentState == 1) {
                        dispatchSignIn(activity, bid, comeForm, callback);
                    }
                }
            };
            ((ReaderBaseActivity) activity).setLoginNextTask(nextTask);
            ((ReaderBaseActivity) activity).startLogin(14);
        }
    }

    /**
     * Takes a book's sign status (1 can sign in, 2 can sign in again, else neither) as the mode
     * of the next sign-in.
     */
    public static void handleSignIn(int signStatus) {
        setMode(signStatus);
    }

    /**
     * Clamps: setMode(2) stores 2, while setMode(-1) or setMode(3) both store 0, which turns the
     * entry into the task-page link.
     */
    public synchronized static void setMode(int m) {
        if (m >= 0 && m <= 2) {
            mode = m;
        } else {
            mode = 0;
        }
    }

    /**
     * Reads mode at call time, so a logged-out user gets the mode current when login completes,
     * not when the button was pressed.
     */
    private static void dispatchSignIn(Activity activity, long bid, int comeForm, SignInCallback callback) {
        switch (mode) {
            case 0:
                JumpActivityUtil.goFansTaskPage(activity, bid, comeForm, null);
                break;
            case 1: //签到和重新签到
            case 2:
                requestSignIn(activity, bid, callback);
                break;
            default:
        }
    }

    /**
     * A call while isRequesting is true is dropped. Without network only a toast is shown; the
     * flag stays clear and the callback is not invoked.
     */
    static void requestSignIn(final Activity activity, final long bid, SignInCallback callback) {
        if (isRequesting) return;
        if (YWNetUtil.isNetworkAvailable(activity)) {
            isRequesting = true;
            FansSignInTask task = new FansSignInTask(new ReaderJSONNetTaskListener() {
                @Override
                public void onConnectionError(ReaderProtocolTask readerProtocolTask, Exception e) {
                    // The flag is cleared on the callback thread; the toast and callback go to the
                    // main looper because they touch UI.
                    isRequesting = false;
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            ReaderToast.makeTextWithMessage(activity, activity.getString(R.string.net_error_toast), Toast.LENGTH_SHORT).show();
                            callback.onFinish();
                        }
                    });
                }

                @Override
                public void onConnectionRecieveData(ReaderProtocolTask readerProtocolTask, final String json, long j) {
                    try {
                        final JSONObject object = new JSONObject(json);
                        Handler handler = new Handler(Looper.getMainLooper());// Only the original thread that created a view hierarchy
                        int code = object.optInt("code");
                        final int action = object.optInt("action", -1);
                        switch (code) {
                            case 0://0成功
                                // The server's action, when it is 1 or 2, replaces the local mode,
                                // so the dialog and the decrement below start from that value; any
                                // other action keeps the local mode.
                                if (mode != action && (action == 1 || action == 2)) {
                                    mode = action;
                                }
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        FansSignInDialog dialog = new FansSignInDialog(activity);
                                        // Cancelling also dismisses the dialog, so both listeners
                                        // can fire; this one-element array lets only the first of
                                        // them call the callback.
                                        final boolean[] finished = {false};
                                        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                            @Override
                                            public void onCancel(DialogInterface dialog) {
                                                if (!finished[0]) {
                                                    finished[0] = true;
                                                    callback.onFinish();
                                                }
                                                isRequesting = false;
                                            }
                                        });
                                        dialog.setOnDismissListener(new OnNightModeDialogDismissListener() {
                                            @Override
                                            public NightModeUtil getNightModeUtil() {
                                                if (dialog == null) {
                                                    return null;
                                                }
                                                return dialog.getNightModeUtil();
                                            }

                                            @Override
                                            public void onDismiss(android.content.DialogInterface dialog) {
                                                super.onDismiss(dialog);
                                                if (!finished[0]) {
                                                    finished[0] = true;
                                                    callback.onFinish();
                                                }
                                                isRequesting = false;
                                            }
                                        });
                                        // mode is read when the button is tapped, after the
                                        // decrement below: a dialog shown in mode 2 leaves mode at
                                        // 1, so the tap clears the flag and requests again; a
                                        // dialog shown in mode 1 leaves mode at 0 and the tap only
                                        // closes it.
                                        dialog.setNextTask(new FansSignInDialog.NextTaskWhenClickButton() {
                                            @Override
                                            public void execute() {
                                                if (mode == 1) { //还有再次签到机会
                                                    isRequesting = false;
                                                    requestSignIn(activity, bid, callback);
                                                }
                                            }
                                        });
                                        // Mode 2 selects the dialog's continuous texts and waits
                                        // for the user; any other mode closes the dialog
                                        // automatically after 3000 ms.
                                        dialog.updateData(mode == 2, object);
                                        if (mode != 2) {
                                            handler.postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if (dialog != null && dialog.isShowing()) {
                                                        dialog.dismiss();
                                                    }
                                                }
                                            }, 3000);
                                        }
                                        // Decrements mode in place and re-clamps it: 2 becomes 1,
                                        // 1 becomes 0, and a 0 that went to -1 is stored back as
                                        // 0.
                                        setMode(--mode);
                                    }
                                });
                                break;
                            // Code -201 turns the entry into the task page (mode 0) and shows the
                            // alert with the server message instead of the sign-in dialog, then
                            // reports finish.
                            case -201:
                                isRequesting = false;
                                setMode(0);
                                final String msg = object.optString("msg");
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        showSuccessDialog(activity, msg);
                                        callback.onFinish();
                                    }
                                });
                                break;
                            // Any other code only toasts the server message; the flag is cleared
                            // but the callback is not called.
                            default: //其他都是失败
                                String msg1 = object.optString("msg");
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        ReaderToast.makeTextWithMessage(activity, msg1, Toast.LENGTH_SHORT).show();
                                    }
                                });
                                isRequesting = false;
                                break;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        isRequesting = false;
                    }
                }
            }, bid);
            ReaderTaskHandler.getInstance().addTask(task);
        } else {
            ReaderToast.makeTextWithMessage(activity, activity.getString(R.string.net_error_toast), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 返回按钮上的文本
     *
     * @return 按钮文本
     */
    public static String getButtonText() {
        // Same mapping as dispatchSignIn; an out-of-range value falls back to the task label,
        // matching setMode's clamp to 0.
        switch (mode) {
            case 0:
                return ReaderApplication.getApplicationImp().getString(com.xx.reader.R.string.fans_task);
            case 1: //签到
                return ReaderApplication.getApplicationImp().getString(com.xx.reader.R.string.fans_sign_in);
            case 2://重新签到
                return ReaderApplication.getApplicationImp().getString(com.xx.reader.R.string.fans_resign_in);
            default:
                return ReaderApplication.getApplicationImp().getString(com.xx.reader.R.string.fans_task);
        }
    }

    public static int getMode() {
        return mode;
    }

    public static boolean isRequesting() {
        return isRequesting;
    }

    /**
     * Called by FansSignInDialog.show to release the flag when the dialog cannot be shown.
     */
    public static void setRequesting(boolean requesting) {
        isRequesting = requesting;
    }

    /**
     * Does nothing for a null activity; an empty or null message is replaced by a default string,
     * and the alert is skipped when the activity is finishing.
     */
    public static void showSuccessDialog(Activity activity, String msg) {
        if (activity == null) {
            return;
        }

        if (TextUtils.isEmpty(msg)) {
            msg = ReaderApplication.getApplicationImp().getString(com.xx.reader.R.string.fans_sign_repeat_default);
        }

        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setIcon(com.xx.reader.R.drawable.alert_dialog_icon)
                .setTitle("打卡成功")
                .setMessage(msg)
                .setPositiveButton("我知道了", new DialogInterface.OnClickListener(){
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if(dialog!=null){
                            dialog.dismiss();
                        }
                        EventTrackAgent.trackDialogButtonClick(dialog,which);
                    }
                })
                .create();
        if(dialog!=null && !activity.isFinishing()){
            dialog.show();
        }
    }

    public interface SignInCallback {
        void onFinish();
    }
}
