/*
 * Connects web view file-upload requests to system file pickers and passes the chosen files back
 * to the web view. onShowFileChooser first needs storage permission: if it is missing, it shows an
 * explanation, requests the permission and resumes in onRequestPermissionsResult. The hosting
 * activity has to forward both its permission results and its activity results here. Each pending
 * callback is completed exactly once, with the result or with null, and then cleared.
 */
package com.qq.reader.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.qq.reader.common.permission.IDismissCallback;
import com.qq.reader.common.permission.Permission;
import com.qq.reader.common.permission.PermissionUtils;
import com.qq.reader.view.ReaderToast;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;
import com.xx.reader.ReaderApplication;

public class WebViewUploadFileHelper {
    /**
     * Callback for the single-file path, answered under request code 1017.
     */
    private ValueCallback<Uri> singleFileCallback;
    /**
     * Callback for the multi-file path, answered under request code 1018.
     */
    private ValueCallback<Uri[]> filePathCallback;
    private Activity activity;
    /**
     * openImageChooser launches nothing until onShowFileChooser has stored these params.
     */
    private WebChromeClient.FileChooserParams fileChooserParams;

    public WebViewUploadFileHelper(Activity activity) {
        this.activity = activity;
    }

    private boolean hasStoragePermission() {
        // A result of 0 is PackageManager.PERMISSION_GRANTED.
        return ContextCompat.checkSelfPermission(this.activity, "android.permission.WRITE_EXTERNAL_STORAGE") == 0;
    }

    private boolean openImageChooser() {
        if (this.fileChooserParams == null) {
            return true;
        }
        // Below API 21 no picker is launched, but true is still returned.
        if (Build.VERSION.SDK_INT >= 21) {
            Intent intent = new Intent("android.intent.action.GET_CONTENT");
            intent.addCategory("android.intent.category.OPENABLE");
            intent.setType("image/*");
            try {
                this.activity.startActivityForResult(intent, 1018);
            } catch (ActivityNotFoundException e) {
                // The field is cleared without calling the callback; returning false leaves that
                // call to the caller.
                this.filePathCallback = null;
                return false;
            }
        }
        return true;
    }

    private void cancelFilePathCallback() {
        if (this.filePathCallback != null) {
            this.filePathCallback.onReceiveValue(null);
            this.filePathCallback = null;
        }
    }

    public void onRequestPermissionsResult(int i, @NonNull String[] strArr, @NonNull int[] iArr) {
        // 112 matches the request code used in onShowFileChooser, and an empty result array is
        // ignored.
        if (i == 112 && iArr.length > 0) {
            if (iArr[0] == 0) {
                // The callback is kept before openImageChooser can clear the field, so on failure
                // the web view still receives null.
                ValueCallback<Uri[]> pending = this.filePathCallback;
                if (!openImageChooser() && pending != null) {
                    pending.onReceiveValue(null);
                }
            } else {
                cancelFilePathCallback();
            }
        }
    }

    @TargetApi(21)
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> valueCallback, WebChromeClient.FileChooserParams fileChooserParams) {
        // A callback still pending from an earlier request is answered with null, so the web view
        // is not left waiting.
        cancelFilePathCallback();
        this.filePathCallback = valueCallback;
        this.fileChooserParams = fileChooserParams;
        if (!hasStoragePermission()) {
            // Explain the permission first, then request it once the dialog is dismissed
            PermissionUtils.showPermissionDialog(this.activity, "COMMENT", new IDismissCallback() {

                @Override
                public void afterDismissCustomDialog() {
                    ActivityCompat.requestPermissions(WebViewUploadFileHelper.this.activity, Permission.STORAGE, 112);
                }
            }, true);
            // Returns true while the permission request is in flight; the picker opens later from
            // onRequestPermissionsResult.
            return true;
        }
        return openImageChooser();
    }

    public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType, String capture) {
        try {
            if (this.singleFileCallback != null) {
                // The earlier single-file request is ended with null before it is replaced.
                this.singleFileCallback.onReceiveValue(null);
            }
            this.singleFileCallback = valueCallback;
            Intent intent = new Intent("android.intent.action.GET_CONTENT");
            intent.addCategory("android.intent.category.OPENABLE");
            intent.setType("*/*");
            // Accepts any file type, while the multi-file path is limited to images.
            this.activity.startActivityForResult(Intent.createChooser(intent, "文件选择"), 1017);
        } catch (Exception e) {
            e.printStackTrace();
            ReaderToast.makeText(ReaderApplication.getApplicationImp(), "不支持该功能", 0).show();
        }
    }

    protected void onActivityResult(int i, int i2, Intent intent) {
        try {
            if (i == 1017) {
                if (this.singleFileCallback == null) {
                    return;
                }
                // Data is passed on only when resultCode is -1 (Activity.RESULT_OK) and an intent
                // came back; otherwise the callback gets null.
                this.singleFileCallback.onReceiveValue(intent == null || i2 != -1 ? null : intent.getData());
                this.singleFileCallback = null;
            } else if (i != 1018) {
            } else {
                if (this.filePathCallback == null) {
                    return;
                }
                try {
                    if (Build.VERSION.SDK_INT >= 21) {
                        // parseResult turns the result code and intent into the Uri array.
                        this.filePathCallback.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(i2, intent));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ReaderToast.makeText(ReaderApplication.getApplicationImp(), "出错啦", 0).show();
                }
                // Cleared even after an exception, so a later request starts fresh.
                this.filePathCallback = null;
            }
        } catch (Exception e2) {
            e2.printStackTrace();
            ReaderToast.makeText(ReaderApplication.getApplicationImp(), "出错啦", 0).show();
        }
    }
}
