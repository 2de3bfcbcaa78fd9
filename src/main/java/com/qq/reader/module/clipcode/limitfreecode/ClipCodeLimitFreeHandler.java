/*
 * Fetches the offer for a code and decides whether to show it. requestInfo queues a
 * ClipCodeLimitFreeTask, reads the JSON reply and gives the listener a filled ClipLimitFreeInfo
 * when "code" is 0, or the reply's "toast" text through onError otherwise. showIfValid first
 * checks that the activity is live, the code non-empty and the expiry not reached. It then
 * requests the info, shows a ClipCodeLimitFreeDialog on the main thread and sends a broadcast
 * carrying the book id.
 */
package com.qq.reader.module.clipcode.limitfreecode;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.qq.reader.view.ReaderToast;
import com.tencent.qmethod.pandoraex.monitor.RelationBootMonitor;
import com.xx.reader.common.Constant;
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolTask;
import com.ixlefen.component.task.ReaderTaskHandler;

import org.json.JSONObject;

public class ClipCodeLimitFreeHandler {
    /**
     * Sends the cloud action with the book id as an extra, through RelationBootMonitor instead of
     * calling the activity directly.
     */
    private static void sendOpenBookBroadcast(Activity activity, Long bookId) {
        Intent intent = new Intent();
        intent.setAction(Constant.cloudAction);
        intent.putExtra(com.qq.reader.common.define.Constant.paramBookIdCloudRead, bookId);
        RelationBootMonitor.sendBroadcast(activity, intent);
    }

    // expireTime is compared in seconds since the epoch
    private static boolean isNotExpired(String expireTime) {
        boolean result = true;
        // An empty expiry counts as expired, and so does an unparsable one through the catch
        // below.
        if (TextUtils.isEmpty(expireTime)) {
            return false;
        }
        try {
            // For example, with the current time at 1000 seconds, expireTime "1000" is expired
            // because the test is >=, while "1001" is not.
            if (System.currentTimeMillis() / 1000 >= Long.parseLong(expireTime)) {
                result = false;
            }
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public static void requestInfo(final String code, final onDataListener listener) {
        // The reply reaches the listener only through onConnectionRecieveData; a connection error
        // is printed and goes no further.
        ClipCodeLimitFreeTask task = new ClipCodeLimitFreeTask(new ReaderJSONNetTaskListener() {
            @Override
            public void onConnectionError(ReaderProtocolTask task, Exception e) {
                e.printStackTrace();
            }

            @Override
            public void onConnectionRecieveData(ReaderProtocolTask task, String data, long contentLength) {
                try {
                    JSONObject json = new JSONObject(data);
                    // A missing "code" key also reads as 0 with optInt, so it is handled as
                    // success; missing string fields become empty strings.
                    if (json.optInt("code") == 0) {
                        String qUrl = json.optString("qurl");
                        long bookId = json.optLong("bid");
                        String bookDetails = json.optString("bookName");
                        String bookDesc = json.optString("desc");
                        String title = json.optString("title");
                        String button = json.optString("btnText");
                        // The server's "isLogin" flag is stored as needLogin.
                        boolean isLogin = json.optBoolean("isLogin", false);
                        ClipLimitFreeInfo info = new ClipLimitFreeInfo();
                        info.setBookName(bookDetails);
                        info.setBookId(bookId);
                        info.setUrl(qUrl);
                        info.setTitle(title);
                        info.setDesc(bookDesc);
                        info.setNeedLogin(isLogin);
                        info.setButtonText(button);
                        info.setCode(code);
                        listener.onSuccess(info);
                        return;
                    }
                    // An empty "toast" still calls onError; callers here show a toast only when
                    // the message is non-empty.
                    String toast = json.optString("toast");
                    listener.onError(toast, new Exception());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, code);
        // The request is only queued here; both callbacks run later on a thread this code does not
        // choose.
        ReaderTaskHandler.getInstance().addTask(task);
    }

    public static void showIfValid(final Activity activity, String code, String expireTime) {
        if (activity != null && !activity.isFinishing() && !TextUtils.isEmpty(code) && isNotExpired(expireTime)) {
            requestInfo(code, new onDataListener() {
                @Override
                public void onError(String message, Exception e) {
                    e.printStackTrace();
                    if (!TextUtils.isEmpty(message)) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ReaderToast.makeTextWithMessage(activity, message, Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }

                @Override
                public void onSuccess(final ClipLimitFreeInfo info) {
                    // The dialog is built on the main looper, and the activity is checked again
                    // because it may have finished while the request was pending.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            if (activity != null && !activity.isFinishing()) {
                                new ClipCodeLimitFreeDialog(activity, info).show();
                                // Sent right after show() returns; show() returns early for
                                // invalid info, so the broadcast goes out even when no dialog
                                // appeared.
                                ClipCodeLimitFreeHandler.sendOpenBookBroadcast(activity, info.bookId);
                            }
                        }
                    });
                }
            });
        }
    }

    public interface onDataListener {
        void onError(String message, Exception e);

        void onSuccess(ClipLimitFreeInfo info);
    }
}
