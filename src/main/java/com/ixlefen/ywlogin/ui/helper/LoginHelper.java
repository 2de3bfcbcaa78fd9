package com.ixlefen.ywlogin.ui.helper;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.util.Log;

import com.ixlefen.ywlogin.ui.utils.ToastUtils;

/**
 * Opens the YW account login page; it returns LoginConstance.YWKEY and YWGUID to onActivityResult under
 * the request code given.
 */
public class LoginHelper {

    private static final String LOGIN_PAGE = "com.ixlefen.ywlogin.ui.activity.YWLoginActivity";

    public static void startYWLoginActivity(Activity activity, int requestCode, ContentValues pageConfig) {
        Intent intent = new Intent();
        intent.setClassName(activity, LOGIN_PAGE);
        if (pageConfig != null) {
            for (String key : pageConfig.keySet()) {
                intent.putExtra(key, pageConfig.getAsString(key));
            }
        }
        if (intent.resolveActivity(activity.getPackageManager()) == null) {
            // the account login page is not part of this build
            Log.w("LoginHelper", "account login page not available");
            ToastUtils.showToast("暂不支持账号登录");
            return;
        }
        activity.startActivityForResult(intent, requestCode);
    }
}
