/*
 * Dispatches fan-club task actions and runs the two tasks that need a server call. handleTask
 * stores the content type in a static field and then picks a branch by actionTag. Some branches
 * open a URL or page, some pass a Bundle back through IEventListener.doFunction, and sign-in goes
 * to FansSignInHelper. Full attendance and medal claiming first require login, starting a login
 * flow and resuming after it when needed. Both then queue a protocol task on ReaderTaskHandler and
 * turn the JSON reply into toasts, a stored medal or an OnTaskListener call.
 */
package com.qq.reader.module.sns.fansclub.manager;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.qq.reader.activity.ReaderBaseActivity;
import com.qq.reader.common.log.QRLogger;
import com.qq.reader.common.login.ILoginNextTask;
import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.common.readertask.protocol.ObtainBookMedalTask;
import com.qq.reader.common.utils.JumpActivityUtil;
import com.qq.reader.common.utils.NetWorkUtil;
import com.qq.reader.common.utils.Utility;
import com.qq.reader.login.client.api.define.LoginManager;
import com.qq.reader.module.bookstore.qnative.listener.IEventListener;
import com.qq.reader.module.medal.Medal;
import com.qq.reader.module.medal.MedalPopupDataManager;
import com.qq.reader.module.sns.fansclub.dialog.FansSignInHelper;
import com.qq.reader.module.sns.fansclub.task.FansFullAttendenceTask;
import com.qq.reader.view.ReaderToast;
import com.xx.reader.R;
import com.xx.reader.ReaderApplication;
import com.xx.reader.appconfig.Debug;
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolTask;
import com.ixlefen.component.rdm.RDM;
import com.ixlefen.component.task.ReaderTaskHandler;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FansTaskManager {

    public interface OnTaskListener {
        /**
         * Called when a task finishes. taskName is "fullattendence", "obtainBookMedal", or for
         * sign-in the action tag passed to handleTask.
         */
        void onTaskComplete(String taskName);
    }

    public static void requireLoginAndFullAttendance(final long id, Activity activity, final OnTaskListener listener) {
        // Runs full attendance at once when the user is logged in. Otherwise, on a
        // ReaderBaseActivity, it registers a next-step task and starts login, continuing only if
        // login reports returnType 1. If the user is not logged in and activity is null or another
        // type, nothing happens and the listener is never called.
        if (LoginManager.isLogin()) {
            doFullAttendance(id, listener);
        } else if (activity != null && activity instanceof ReaderBaseActivity) {
            ILoginNextTask task = new ILoginNextTask() {
                @Override
                public void onNextStep(int returnType) {
                    if (returnType == 1) {
                        doFullAttendance(id, listener);
                    }
                }
            };
            ReaderBaseActivity baseActivity = (ReaderBaseActivity) activity;
            baseActivity.setLoginNextTask(task);
            baseActivity.startLogin();
        }
    }

    private static void doFullAttendance(final long id, final OnTaskListener listener) {
        // The reply is handled in this anonymous listener. A connection failure shows the
        // network-error toast, while an empty body, unparsable JSON or a non-zero code show the
        // server's msg or the default error text.
        FansFullAttendenceTask readerProtocolJSONTask = new FansFullAttendenceTask(new ReaderJSONNetTaskListener() {
            @Override
            public void onConnectionError(ReaderProtocolTask readerProtocolTask, Exception e) {
                showNetError();
            }

            @Override
            public void onConnectionRecieveData(ReaderProtocolTask readerProtocolTask, String json, long contentLength) {
                if (!TextUtils.isEmpty(json)) {
                    try {
                        JSONObject object = new JSONObject(json);
                        // code is compared as a string; optString turns a numeric 0 into "0", so
                        // both forms count as success.
                        if ("0".equals(object.optString("code"))) {
                            // 全勤成功
                            int days = object.optInt("num");
                            // The success toast is formatted with the day count from "num", which
                            // is 0 when absent.
                            showFullSuccessToast(days);
                            if (listener != null) {
                                // The listener is posted to the UI thread, so its code runs there
                                // whichever thread delivered the reply.
                                Utility.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        listener.onTaskComplete("fullattendence");
                                    }
                                });
                            }
                        } else {
                            showError(object.optString("msg"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        showError(null);
                    }
                } else {
                    showError(null);
                }
            }
        }, id);
        // Only queues the request; this method returns before any reply arrives.
        ReaderTaskHandler.getInstance().addTask(readerProtocolJSONTask);
    }

    private static void requireLoginAndObtainMedal(final long id, Activity activity, final OnTaskListener callback) {
        // Same login gate as requireLoginAndFullAttendance but ending in doObtainMedal; it is
        // reached only from the "obtainBookMedal" branch of handleTask.
        if (LoginManager.isLogin()) {
            doObtainMedal(id, callback);
        } else if (activity != null && activity instanceof ReaderBaseActivity) {
            ILoginNextTask task = new ILoginNextTask() {
                @Override
                public void onNextStep(int returnType) {
                    if (returnType == 1) {
                        doObtainMedal(id, callback);
                    }
                }
            };
            ReaderBaseActivity baseActivity = (ReaderBaseActivity) activity;
            baseActivity.setLoginNextTask(task);
            baseActivity.startLogin();
        }
    }

    private static void doObtainMedal(final long id, final OnTaskListener callback) {
        // Checks connectivity first and shows a fixed message instead of queuing the task; the
        // full attendance path has no such check.
        if (!NetWorkUtil.isNetworkAvailable(ReaderApplication.getApplicationImp())) {
            ReaderToast.makeTextWithMessage(ReaderApplication.getApplicationImp(), " 网络异常请稍后重试", 0)
                    .show();
            return;
        }
        ObtainBookMedalTask task = new ObtainBookMedalTask(new ReaderJSONNetTaskListener() {
            @Override
            public void onConnectionError(ReaderProtocolTask readerProtocolTask, Exception e) {
                // A connection failure here shows the default error text, not the network-error
                // toast used for full attendance.
                showError(null);
            }

            @Override
            public void onConnectionRecieveData(ReaderProtocolTask readerProtocolTask, String json, long contentLength) {
                QRLogger.warn(json);
                // An empty reply ends quietly, with no toast and no callback.
                if (TextUtils.isEmpty(json)) {
                    return;
                }
                try {
                    JSONObject object = new JSONObject(json);
                    // Here code is read as an int and must equal 0.
                    if (object.optInt("code") == 0) {
                        JSONObject medalInfo = object.optJSONObject("medalInfo");
                        // If code is 0 but medalInfo is missing, nothing is shown and the callback
                        // is not called.
                        if (medalInfo != null) {
                            String icon = medalInfo.optString("icon");
                            String name = medalInfo.optString("name");
                            String text = medalInfo.optString("text");
                            String intro = medalInfo.optString("intro");
                            // icon, name, text and intro must all be non-empty. If any is empty
                            // the default error is shown and no medal is stored.
                            if (!TextUtils.isEmpty(icon) && !TextUtils.isEmpty(name) && !TextUtils.isEmpty(text) && !TextUtils.isEmpty(intro)) {
                                Medal medal = new Medal();
                                medal.setMedalId(medalInfo.optString("medalId"));
                                medal.setMedalIcon(icon);
                                medal.setCreateTime(medalInfo.optLong("createTime"));
                                medal.setMedalText(text);
                                medal.setRank(medalInfo.optInt("rank"));
                                medal.setMedalName(name);
                                medal.setMedalIntro(intro);
                                medal.setMedalSubType(medalInfo.optInt("subType"));
                                medal.setMedalQurl(medalInfo.optString("qurl"));
                                // The medal is stored with MedalPopupDataManager before the
                                // callback fires.
                                MedalPopupDataManager.getInstance().setFansTaskMedal(medal);
                                if (callback != null) {
                                    // Called directly, without the UI-thread post used after full
                                    // attendance.
                                    callback.onTaskComplete("obtainBookMedal");
                                }
                            } else {
                                showError(null);
                            }
                        }
                    } else {
                        showError(null);
                    }
                } catch (Exception e) {
                    // Any exception while parsing, building the medal or running the callback ends
                    // in the default error toast.
                    showError(null);
                }

            }
        }, id);
        ReaderTaskHandler.getInstance().addTask(task);
    }

    /**
     * Shared static state holding the ctype of the latest handleTask call, read by the sign-in,
     * comment and subscribe branches. Each new call overwrites it.
     */
    private static int currentCtype;

    public static void handleTask(long id, int ctype, String actionTag, String qurl, long origin, IEventListener eventListener, final OnTaskListener callback) {
        // Set before the guard, so even a call that is then ignored replaces the stored ctype.
        currentCtype = ctype;
        // Nothing runs when actionTag is empty or the listener or its activity is missing; in that
        // case no stat is sent either.
        if (TextUtils.isEmpty(actionTag) || eventListener == null || eventListener.getFromActivity() == null) return;
        if ("activity".equals(actionTag)) {
            try {
                // Runs qurl without checking that it is non-empty. Failures are printed, and the
                // flow still reaches the final stat.
                URLCenter.excuteURL(eventListener.getFromActivity(), qurl);
            } catch (Exception exp) {
                exp.printStackTrace();
            }
        } else if ("signIn".equals(actionTag)) {
            //签到
            if (FansSignInHelper.getMode() != 0) {
                // When FansSignInHelper.getMode() is non-zero, sign-in runs and the callback fires
                // from onFinish with "signIn" as the task name.
                FansSignInHelper.signIn(eventListener.getFromActivity(), id, currentCtype, new FansSignInHelper.SignInCallback() {
                    @Override
                    public void onFinish() {
                        if (callback != null) {
                            callback.onTaskComplete(actionTag);
                        }
                    }
                });
                RDM.stat("event_Z229", null, ReaderApplication.getApplicationImp());
            } else {
                // Mode 0 shows the repeat-sign-in dialog and completes right away. It returns
                // before the event_Z692 stat.
                FansSignInHelper.showSuccessDialog(eventListener.getFromActivity(), ReaderApplication.getApplicationImp().getString(R.string.fans_sign_repeat_default));
                if (callback != null) {
                    callback.onTaskComplete(actionTag);
                }
                return;
            }
        } else if ("replyBookComment".equals(actionTag)) {
            //回复书评
            Bundle arguments = new Bundle();
            // Builds the same Bundle as "addBookComment": function_type 9 plus the stored ctype.
            // The two branches differ only in the stat they send.
            arguments.putInt("function_type", 9);
            arguments.putInt("CTYPE", currentCtype);
            eventListener.doFunction(arguments);
            RDM.stat("event_Z230", null, ReaderApplication.getApplicationImp());
        } else if ("reward".equals(actionTag)) {
            //打赏
            Bundle arguments = new Bundle();
            // reward, recommendTicket and monthTicket all send function_type 1 and differ only by
            // KEY_TASK_KEY 0, 1 and 2. Unlike the other two, reward sends no stat of its own.
            arguments.putInt("function_type", 1);
            arguments.putInt("KEY_TASK_KEY", 0);
            eventListener.doFunction(arguments);
        } else if ("recommendTicket".equals(actionTag)) {
            //打赏推荐票
            Bundle arguments = new Bundle();
            arguments.putInt("function_type", 1);
            arguments.putInt("KEY_TASK_KEY", 1);
            eventListener.doFunction(arguments);
            RDM.stat("event_Z232", null, ReaderApplication.getApplicationImp());
        } else if ("monthTicket".equals(actionTag)) {
            //给月票
            Bundle arguments = new Bundle();
            arguments.putInt("function_type", 1);
            arguments.putInt("KEY_TASK_KEY", 2);
            eventListener.doFunction(arguments);
            RDM.stat("event_Z237", null, ReaderApplication.getApplicationImp());
        } else if ("fullattendence".equals(actionTag)) {
            //全勤
            requireLoginAndFullAttendance(id, eventListener.getFromActivity(), callback);
            // Sent when the request is started, not when it succeeds, and also when the flow stops
            // at a login prompt.
            RDM.stat("event_Z233", null, ReaderApplication.getApplicationImp());
        } else if ("chatperCommentInterAct".equals(actionTag)) {
            // 章评互动
            JumpActivityUtil.openReaderPage(eventListener.getFromActivity(), String.valueOf(id), -1, -1, null);
            RDM.stat("event_Z231", null, ReaderApplication.getApplicationImp());
        } else if ("addBookComment".equals(actionTag)) {
            //发表书评
            Bundle arguments = new Bundle();
            arguments.putInt("function_type", 9);
            arguments.putInt("CTYPE", currentCtype);
            eventListener.doFunction(arguments);
            RDM.stat("event_Z235", null, ReaderApplication.getApplicationImp());
        } else if ("subscribe".equals(actionTag)) {
            //自动订阅
            if (currentCtype == 9) {
                // For ctype 9 the book detail page opens instead of the reader and the method
                // returns, so neither event_Z236 nor event_Z692 is sent.
                JumpActivityUtil.openBookDetail(eventListener.getFromActivity(), String.valueOf(id), "", 0, "", true);
                return;
            }
            JumpActivityUtil.openReaderPage(eventListener.getFromActivity(), String.valueOf(id), -1, -1, null);
            // shareParacomment below sends this same event_Z236.
            RDM.stat("event_Z236", null, ReaderApplication.getApplicationImp());
        } else if ("shareParacomment".equals(actionTag)) {
            // 分享段评
            if (currentCtype == 9) {
                // Same ctype 9 detour as "subscribe", with the same early return.
                JumpActivityUtil.openBookDetail(eventListener.getFromActivity(), String.valueOf(id), "", 0, "", true);
                return;
            }
            JumpActivityUtil.openReaderPage(eventListener.getFromActivity(), String.valueOf(id), -1, -1, null);
            RDM.stat("event_Z236", null, ReaderApplication.getApplicationImp());
        } else if ("bestContentReward".equals(actionTag)) {
            // 优质内容奖励
            JumpActivityUtil.openPageById(eventListener.getFromActivity(),
                    Debug.isTestEnvironment() ? 1136 : 1320);
            RDM.stat("event_Z238", null, ReaderApplication.getApplicationImp());
        } else if ("obtainBookMedal".equals(actionTag)) {
            // 领取勋章
            requireLoginAndObtainMedal(id, eventListener.getFromActivity(), callback);
        } else {
            // Unrecognised tags fall back to qurl, which runs only when non-empty. The final stat
            // is still sent even if nothing opens.
            if (!TextUtils.isEmpty(qurl)) {
                try {
                    URLCenter.excuteURL(eventListener.getFromActivity(), qurl);
                } catch (Exception exp) {
                    exp.printStackTrace();
                }
            }
        }
        // Reached by every branch except the guard and the early returns for mode-0 sign-in and
        // ctype-9 subscribe or share.
        Map<String, String> params = new HashMap<>();
        params.put("origin", String.valueOf(origin));
        RDM.stat("event_Z692", params, ReaderApplication.getApplicationImp());
    }

    static void showError(String msg) {
        // A null or empty msg is replaced with the common_net_error string before the toast is
        // shown.
        showErrorOrDefault(msg);
    }

    static void showNetError() {
        // Uses net_error_toast from the pay module's resources, not the reader module's.
        showNetErrorToast();
    }

    private static void showErrorOrDefault(String msg) {
        if (TextUtils.isEmpty(msg)) {
            msg = ReaderApplication.getApplicationImp().getString(R.string.common_net_error);
        }
        final String message = msg;
        showToast(message);
    }

    private static void showNetErrorToast() {
        String netError = ReaderApplication.getApplicationImp().getString(com.xx.pay.R.string.net_error_toast);
        showToast(netError);
    }

    private static void showFullSuccessToast(int days) {
        String text = ReaderApplication.getApplicationImp().getString(R.string.fans_task_full_suc, days);
        showToast(text);
    }

    private static void showToast(final String msg) {
        // Posts to the UI thread so callers on any thread can use it. The toast uses the
        // application context and the short duration.
        Utility.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ReaderToast.makeTextWithMessage(ReaderApplication.getApplicationImp(), msg, Toast.LENGTH_SHORT)
                        .show();
            }
        });
    }
}
