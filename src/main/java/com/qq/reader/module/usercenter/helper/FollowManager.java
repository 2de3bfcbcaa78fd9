/*
 * Runs follow and unfollow actions on the server for one user id. follow first makes sure the user
 * is logged in, starting login on a ReaderBaseActivity and resuming afterwards; followWithConfirm
 * then sends a follow request at once, or shows a dialog and sends an unfollow only if the user
 * confirms. Both requests run as tasks on ReaderTaskHandler, parse the JSON reply, and post their
 * toasts and the listener's onSuccess to the UI thread. The singleton keeps no state between
 * calls; every call carries its own arguments.
 */
package com.qq.reader.module.usercenter.helper;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.Toast;

import com.qq.reader.activity.ReaderBaseActivity;
import com.qq.reader.common.login.ILoginNextTask;
import com.qq.reader.common.utils.Utility;
import com.qq.reader.login.client.api.define.LoginManager;
import com.qq.reader.module.usercenter.protocol.FollowTask;
import com.qq.reader.module.usercenter.protocol.UnFollowTask;
import com.qq.reader.statistics.EventTrackAgent;
import com.qq.reader.statistics.data.DataSet;
import com.qq.reader.statistics.data.IStatistical;
import com.qq.reader.view.AlertDialog;
import com.qq.reader.view.ReaderToast;
import com.xx.reader.R;
import com.xx.reader.ReaderApplication;
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolTask;
import com.ixlefen.component.rdm.RDM;
import com.ixlefen.component.task.ReaderTaskHandler;

import java.util.HashMap;

import org.json.JSONObject;

public class FollowManager {
    /**
     * volatile makes double-checked locking work, so another thread never sees a half-built
     * instance.
     */
    private static volatile FollowManager instance;

    public static FollowManager getInstance() {
        if (instance == null) {
            synchronized (FollowManager.class) {
                // The second check inside the lock stops two threads that both passed the first
                // check from each creating an instance.
                if (instance == null) {
                    instance = new FollowManager();
                }
            }
        }
        return instance;
    }

    /**
     * Uses the application context, so the toast still shows if the activity has closed before the
     * reply arrives.
     */
    private void showToast(final String msg){
        ReaderToast.makeTextWithMessage(ReaderApplication.getApplicationImp(), msg, Toast.LENGTH_SHORT).show();
    }
    /**
     * Called only on a reply with code 0, and always on the UI thread.
     */
    public interface FollowTaskLisenter {
        void onSuccess(final int status);
    }

    public void follow(final Activity activity, final int type, final String pdid, final String source,
                       final boolean needConfirmDialog, final int origin, final FollowTaskLisenter lisenter) {
        // When the user is logged out and the activity is null or not a ReaderBaseActivity,
        // nothing is sent and the listener is never called.
        if (!LoginManager.isLogin()) {
            if (activity != null && activity instanceof ReaderBaseActivity) {
                ReaderBaseActivity readerBaseActivity = (ReaderBaseActivity) activity;
                ILoginNextTask iLoginNextTask = new ILoginNextTask() {
                    @Override
                    public void onNextStep(int code) {
                        // 登录成功后继续关注操作
                        if (1 == code) {
                            // Only login result 1 resumes the action, using the arguments captured
                            // when follow was called; any other result drops it.
                            followWithConfirm(activity, type, pdid, source, needConfirmDialog, origin, lisenter);
                        }
                    }
                };
                // The next task is set before startLogin so it is in place when login reports
                // back.
                readerBaseActivity.setLoginNextTask(iLoginNextTask);
                readerBaseActivity.startLogin();
            }
        } else {
            followWithConfirm(activity, type, pdid, source, needConfirmDialog, origin, lisenter);
        }
    }

    private void followWithConfirm(final Activity activity, final int type, final String pdid, final String source,
                                   boolean needConfirmDialog, final int origin,
                                   final FollowTaskLisenter lisenter) {
        // true means the caller is already following, so this branch ends in an unfollow; false
        // sends a follow without asking.
        if (needConfirmDialog) {
            String msg;
            // Any type other than READER gets the author wording.
            if (type == FollowConstans.FollowProtocolType.READER) {
                msg = "取消关注后将无法收到TA的动态";
            } else {
                msg = "取消关注后将无法收到作者动态和新书上架消息";
            }

            AlertDialog alertDialog = new AlertDialog.Builder(activity)
                    .setTitle(ReaderApplication.getApplicationImp().getString(R.string.dialog_shortcut_title))
                    .setMessage(msg)
                    .setPositiveButton("取消关注", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // Only the positive button sends the unfollow; the negative button
                            // just closes the dialog.
                            sendUnfollowRequest(activity, type, pdid, source, lisenter);
                            RDM.stat("event_D144", null, ReaderApplication.getApplicationImp());
                            HashMap<String, String> hashMap = new HashMap<String, String>();
                            hashMap.put("origin", origin + "");
                            RDM.stat("event_z506", hashMap, ReaderApplication.getApplicationImp());
                            EventTrackAgent.trackDialogButtonClick(dialog, which);
                        }
                    })
                    .setNegativeButton("继续关注", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            EventTrackAgent.trackDialogButtonClick(dialog, which);
                        }
                    }).create();
            // Adds the user id to the statistics collected for this dialog.
            alertDialog.setStatistical(new IStatistical() {
                @Override
                public void collect(DataSet dataSet) {
                    dataSet.put("pdid", pdid);
                }
            });
            // With no activity, or one that is finishing, the dialog is not shown and so no
            // unfollow can be sent.
            if (activity != null && !activity.isFinishing()) {
                alertDialog.show();
            }
            // Counted when the author dialog is built, even if it was not shown.
            if (type == FollowConstans.FollowProtocolType.AUTHOR) {
                RDM.stat("event_D143",  null, ReaderApplication.getApplicationImp());
            }
        } else {
            sendFollowRequest(activity, type, pdid, source, lisenter);
            if (type == FollowConstans.FollowProtocolType.AUTHOR) {
                RDM.stat("event_D142",  null, ReaderApplication.getApplicationImp());
            }
        }
    }

    private void sendFollowRequest(final Activity activity, final int type, String pdid, String source, final FollowTaskLisenter lisenter) {
        FollowTask followTask = new FollowTask(new ReaderJSONNetTaskListener() {
            @Override
            public void onConnectionError(ReaderProtocolTask readerProtocolTask, Exception e) {
                Utility.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showToast( "网络异常，请稍后重试");
                    }
                });
            }

            @Override
            public void onConnectionRecieveData(ReaderProtocolTask readerProtocolTask, String s, long l) {
                // The reply is parsed in the network callback; everything that touches views or
                // toasts is posted to the UI thread.
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    // optInt returns 0 for a missing "code", so a reply without it takes the
                    // success branch.
                    final int code = jsonObject.optInt("code");
                    if (code == 0) {
                        // A missing "status" also reads as 0, i.e. NOT_FOLLOWED, so the row would
                        // show the follow button again.
                        final int status = jsonObject.optInt("status");
                        // With no listener, a successful follow shows no toast either, since the
                        // toast lives in the same runnable.
                        if (lisenter != null) {
                            Utility.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Only the followed and mutual states get the "followed"
                                    // toast; other statuses update the listener silently.
                                    if (status == FollowConstans.CurrentFollowStatus.READER_FOLLOWED || status == FollowConstans.CurrentFollowStatus.FOLLOW_EACH) {
                                        showToast( "已关注");
                                    }
                                    lisenter.onSuccess(status);
                                }
                            });
                        }
                    } else if (code == -5) {
                        Utility.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showToast( "最多可关注2000人");
                            }
                        });
                    } else {
                        Utility.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showToast( "出错啦，请稍后重试");
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Utility.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showToast( "出错啦，请稍后重试");
                        }
                    });
                }
            }
        }, pdid, source);
        // Queued and returns at once; the result arrives later through the listener above.
        ReaderTaskHandler.getInstance().addTask(followTask);
    }

    private void sendUnfollowRequest(final Activity activity, final int type, String pdid, String source, final FollowTaskLisenter lisenter) {
        UnFollowTask followTask = new UnFollowTask(new ReaderJSONNetTaskListener() {
            @Override
            public void onConnectionError(ReaderProtocolTask readerProtocolTask, Exception e) {
                Utility.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showToast("网络异常，请稍后重试");
                    }
                });
            }

            @Override
            public void onConnectionRecieveData(ReaderProtocolTask readerProtocolTask, String s, long l) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    final int code = jsonObject.optInt("code");
                    // The reply's status is not read; success always reports NOT_FOLLOWED to the
                    // listener.
                    if (code == 0) {
                        if (lisenter != null) {
                            Utility.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    lisenter.onSuccess(FollowConstans.CurrentFollowStatus.NOT_FOLLOWED);
                                    showToast("已取消关注");
                                }
                            });
                        }
                    } else {
                        Utility.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showToast("出错啦，请稍后重试");
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Utility.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showToast("出错啦，请稍后重试");
                        }
                    });
                }
            }
        }, pdid, source);
        ReaderTaskHandler.getInstance().addTask(followTask);
    }

}
