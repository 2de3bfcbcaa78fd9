/*
 * Routes a month-card code taken from the clipboard. handleClipCode checks the activity and code;
 * if the code's account is the logged-in user it requests the card and shows the popup in its
 * claimed form, otherwise it shows the unclaimed popup that leads through login. requestClipCode
 * queues a GetClipCodeMonthCardTask and turns the JSON "code" into a localized message passed to
 * onDataListener. Callers move UI work onto the main thread themselves.
 */
package com.qq.reader.module.clipcode.monthcardcode;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.qq.reader.activity.ReaderBaseActivity;
import com.qq.reader.login.client.api.define.LoginManager;
import com.qq.reader.view.ReaderToast;
import com.xx.reader.R;
import com.xx.reader.ReaderApplication;
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolTask;
import com.ixlefen.component.task.ReaderTaskHandler;

import org.json.JSONObject;

public class ClipCodeMonthCardHandler {

    /**
     * 判断 accountId 是否为当前登录账号
     */
    public static boolean isCurrentUser(String accountId){
        boolean isCurrentUser = false;
        // Returns false when logged out or when accountId is null or empty, so such codes always
        // take the unclaimed-dialog path.
        if (LoginManager.isLogin() && !TextUtils.isEmpty(accountId)){
            String current = LoginManager.getLoginUser().getUserId();
            isCurrentUser = accountId.equals(current);
        }
        return isCurrentUser;
    }

    /**
     * 根据编码 请求月卡信息
     * @param secretKey 月卡编码
     * @param accountId 编码的登录账号ID
     */
    private static void fetchAndShow(final ReaderBaseActivity activity, final String secretKey, final String accountId){
        requestClipCode(secretKey, new onDataListener() {
            @Override
            public void onSuccess(String message) {
                // The popup is built on the main thread, and only while the activity is still
                // alive; for a finishing activity the result is dropped.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (activity != null && !activity.isFinishing()) {
                            ClipCodeMonthCardInfo info = new ClipCodeMonthCardInfo(secretKey, accountId);
                            // Marked claimed so the dialog shows the already-claimed text and its
                            // tap only closes it.
                            info.setInvoked(true);
                            new ClipCodeMonthCardDialog(activity, info).show();
                        }
                    }
                });
            }
            @Override
            public void onError(final String message, Exception ex) {
                ex.printStackTrace();
                // An empty message means no toast; the stack trace is still printed.
                if (!TextUtils.isEmpty(message)) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ReaderToast.makeTextWithMessage(activity, message, Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });
    }

    /**
     * 请求月卡信息
     */
    public static void requestClipCode(final String secretKey,final onDataListener listener){
        // No listener callback fires when the response cannot be parsed.
        GetClipCodeMonthCardTask task = new GetClipCodeMonthCardTask(new ReaderJSONNetTaskListener() {
            @Override
            public void onConnectionError(ReaderProtocolTask readerProtocolTask, Exception exception) {
                exception.printStackTrace();
                listener.onError(ReaderApplication.getApplicationImp().getString(R.string.net_not_available), exception);
            }

            @Override
            public void onConnectionRecieveData(ReaderProtocolTask protocolTask, String jsStr, long timemills) {
                try {
                    JSONObject obj = new JSONObject(jsStr);
                    // optInt yields 0 when "code" is absent or not numeric, so such a response is
                    // reported as success with the success message.
                    int code = obj.optInt("code");
                    String message = getResultMessage(code);
                    if (code == 0) {
                        listener.onSuccess(message);
                    } else {
                        // A fresh exception is passed so receivers can call printStackTrace
                        // without a null check.
                        listener.onError(message, new Exception());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, secretKey);
        ReaderTaskHandler.getInstance().addTask(task);
    }

    /**
     * Maps server result codes to strings: e.g. -201 gives toast_has_invoked, -300 gives
     * toast_invoke_fail, and an unlisted code such as -1 falls back to net_not_available.
     */
    public static String getResultMessage(int code) {
        String message;
        if (code == 0) {
            message = ReaderApplication.getApplicationImp().getString(R.string.toast_invoke_success);
        } else if (code == -101 || code == -201) {
            message = ReaderApplication.getApplicationImp().getString(R.string.toast_has_invoked);
        } else if (code == -300) {
            message = ReaderApplication.getApplicationImp().getString(R.string.toast_invoke_fail);
        } else {
            message = ReaderApplication.getApplicationImp().getString(R.string.net_not_available);
        }
        return message;
    }

    /**
     * 入口
     * @param secretKey 编码
     * @param accountId 登录账号ID
     */
    public static void handleClipCode(final Activity activity, final String secretKey, final String accountId) {
        // All three checks must pass or the call does nothing; e.g. an empty secretKey or a plain
        // Activity is ignored.
        if (activity instanceof ReaderBaseActivity && !activity.isFinishing() && !TextUtils.isEmpty(secretKey)) {
            ReaderBaseActivity activity2 = (ReaderBaseActivity) activity;
            if (isCurrentUser(accountId)) {
                // 请求月卡信息
                fetchAndShow(activity2, secretKey, accountId);
            } else {
                // 弹领月卡弹窗
                ClipCodeMonthCardInfo info = new ClipCodeMonthCardInfo(secretKey, accountId);
                new ClipCodeMonthCardDialog(activity2, info).show();
            }
        }
    }

    /**
     * Implemented by fetchAndShow and the dialog's requestMonthCard, both of which post to the
     * main thread before touching views.
     */
    public interface onDataListener {
        void onSuccess(String message);

        void onError(String message, Exception ex);
    }
}
