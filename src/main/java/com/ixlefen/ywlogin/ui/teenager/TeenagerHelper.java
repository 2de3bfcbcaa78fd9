/*
 * Builds the teenager-mode password dialog in code and sends the guardian password the user typed
 * to YWLogin.setTeenagerPwd or closeTeenagerPwd. Whether the dialog switches the mode on or off
 * follows from teenagerStatus in info, and a missing status counts as 0, off. After a success the
 * callback hears onTeenagerStatusChanged and then onTeenagerBack. After an error, or a dismissal
 * without confirming, it hears onTeenagerBack alone with the unchanged status.
 */
package com.ixlefen.ywlogin.ui.teenager;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.text.InputType;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.ixlefen.ywlogin.YWLogin;
import com.ixlefen.ywlogin.callbacks.DefaultYWCallback;

import org.json.JSONObject;

/**
 * The teenager-mode screens: the mode's description with a guardian password to switch it on or
 * off, and the password prompt to switch it off. info carries ywguid, ywkey, teenagerStatus and the
 * two descriptions (teenagerUnopenedDesc, teenagerOpenedDesc).
 */
public class TeenagerHelper {

    /** The mode's screen: switches it on when it is off, off when it is on. */
    public static void commonMode(Activity activity, ContentValues info, TeenagerCallBack callback) {
        int status = statusOf(info);
        // Status 0 shows the unopened description and offers to switch the mode on; any other
        // value, such as 1 or 2, is treated as on and offers to switch it off.
        String desc = info.getAsString(status == 0 ? "teenagerUnopenedDesc" : "teenagerOpenedDesc");
        SpannableStringBuilder agreement = callback != null ? callback.buildAgreement() : null;
        showPasswordDialog(activity, info, callback, status == 0 ? "开启青少年模式" : "关闭青少年模式", desc, agreement,
                status == 0);
    }

    /** Asks for the guardian password and switches the mode off. */
    public static void closePasswordMode(Activity activity, ContentValues info, TeenagerCallBack callback) {
        showPasswordDialog(activity, info, callback, "关闭青少年模式", "请输入监护密码", null, false);
    }

    private static int statusOf(ContentValues info) {
        Integer status = info.getAsInteger("teenagerStatus");
        return status == null ? 0 : status;
    }

    private static void showPasswordDialog(final Activity activity, final ContentValues info,
                                           final TeenagerCallBack callback, String title, String desc,
                                           SpannableStringBuilder agreement, final boolean open) {
        // No dialog is shown over a missing or finishing activity, and the callback then hears
        // nothing.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        // This is 20dp in pixels: at density 3, that gives 60px at the sides and 30px at the top.
        int pad = (int) (20 * activity.getResources().getDisplayMetrics().density);
        content.setPadding(pad, pad / 2, pad, 0);
        if (!TextUtils.isEmpty(desc)) {
            TextView descView = new TextView(activity);
            descView.setText(desc);
            content.addView(descView);
        }
        if (agreement != null) {
            TextView agreementView = new TextView(activity);
            agreementView.setText(agreement);
            agreementView.setMovementMethod(LinkMovementMethod.getInstance());
            content.addView(agreementView);
        }
        final EditText pwdView = new EditText(activity);
        // A numeric keypad with the digits masked.
        pwdView.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        pwdView.setHint("监护密码");
        content.addView(pwdView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // One-element arrays, because the lambdas and the anonymous callback can capture only
        // effectively final locals yet must update these values.
        final int[] status = {statusOf(info)};
        final boolean[] pending = {false};
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setView(content)
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", (dialog, which) -> {
                    String pwd = pwdView.getText().toString();
                    DefaultYWCallback result = new DefaultYWCallback() {
                        @Override
                        public void onSuccess(@NonNull JSONObject json) {
                            // open true gives 1 and false gives 0; for example, closing from
                            // status 1 sets 0.
                            status[0] = open ? 1 : 0;
                            if (callback != null) {
                                callback.onTeenagerStatusChanged(status[0]);
                                callback.onTeenagerBack(status[0]);
                            }
                        }

                        @Override
                        public void onError(int code, String msg) {
                            // An empty server message falls back to a fixed text.
                            Toast.makeText(activity, TextUtils.isEmpty(msg) ? "操作失败，请稍后重试" : msg, Toast.LENGTH_SHORT).show();
                            if (callback != null) {
                                callback.onTeenagerBack(status[0]);
                            }
                        }
                    };
                    String guid = info.getAsString("ywguid");
                    String key = info.getAsString("ywkey");
                    // This is set before the call because the dialog dismisses right after this
                    // click handler, and the dismiss listener must not report onTeenagerBack as
                    // well; from here on, the result callback reports it.
                    pending[0] = true;
                    if (open) {
                        YWLogin.setTeenagerPwd(guid, key, pwd, result);
                    } else {
                        YWLogin.closeTeenagerPwd(guid, key, pwd, result);
                    }
                })
                .setOnDismissListener(dialog -> {
                    // Cancel, back or a touch outside the dialog reports the status unchanged.
                    if (callback != null && !pending[0]) {
                        callback.onTeenagerBack(status[0]);
                    }
                })
                .show();
    }
}
