/*
 * Extends the image-crop screen to upload the cropped avatar. Once the crop is saved,
 * onBitmapSaveSuccess hands the file path to UserInfoUploadHelper when the network is available,
 * or shows a network-error toast otherwise. The helper is built on the activity's mHandler in
 * onCreate, and its replies come back as messages to handleMessageImp. There, 1100204 closes the
 * loading dialog and toasts the message text. 1100205 does the same, then sets result 1010, with
 * the second string as the "_key" extra, and finishes.
 */
package com.qq.reader.module.usercenter.view;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.widget.TextView;

import androidx.annotation.StringRes;

import com.qq.reader.common.imagepicker.activity.ImageCropActivity;
import com.qq.reader.module.usercenter.helper.UserInfoUploadHelper;
import com.qq.reader.view.LoginLoadingDialog;
import com.qq.reader.view.ProgressDialogHelper;
import com.qq.reader.view.ReaderToast;
import com.tencent.qmethod.pandoraex.monitor.SilentCallMonitor;
import com.xx.reader.R;
import com.xx.reader.ReaderApplication;
import com.ixlefen.baseutil.YWNetUtil;

import java.io.File;

public class UserCenterCropAvatarAndUploadActivity extends ImageCropActivity {
    /**
     * Created on the first showUploadProgress and reused after that; each dismiss checks it for
     * null and whether it is showing.
     */
    private LoginLoadingDialog loadingDialog;
    private UserInfoUploadHelper uploadHelper;

    @Override
    protected void showUploadProgress() {
        super.showUploadProgress();
        // The message text is set only when the dialog is created, because later calls reuse the
        // same instance.
        if (this.loadingDialog == null) {
            this.loadingDialog = new LoginLoadingDialog(this);
            ((TextView) this.loadingDialog.findViewById(com.xx.pay.R.id.login_loading_msg)).setText(R.string.user_icon_uploading);
        }
        this.loadingDialog.show();
    }

    @Override
    public void showProgress(@StringRes int messageId) {
        ProgressDialogHelper.show(this, messageId);
    }

    @Override
    public void onBitmapSaveSuccess(File file) {
        // With a network, the upload starts and any loading dialog stays up until a reply message
        // arrives. Without one, the dialog is dismissed here unless the activity is finishing.
        if (YWNetUtil.isNetworkAvailable(ReaderApplication.getApplicationImp())) {
            this.uploadHelper.uploadIcon(file.getAbsolutePath());
            return;
        }
        showToast(ReaderApplication.getApplicationImp().getResources().getString(com.xx.pay.R.string.net_error_toast));
        if (this.loadingDialog != null && this.loadingDialog.isShowing() && !isFinishing()) {
            this.loadingDialog.dismiss();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // uploadHelper stays null until this runs, so onBitmapSaveSuccess depends on onCreate
        // having completed.
        this.uploadHelper = new UserInfoUploadHelper(this.mHandler);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses a dialog that is still showing so it does not outlive the activity's window.
        if (this.loadingDialog != null && this.loadingDialog.isShowing()) {
            this.loadingDialog.dismiss();
        }
    }

    @Override
    public void onBitmapSaveError(File error) {
        super.onBitmapSaveError(error);
        if (this.loadingDialog != null && this.loadingDialog.isShowing() && !isFinishing()) {
            this.loadingDialog.dismiss();
        }
        ReaderToast.makeTextWithMessage(ReaderApplication.getApplicationImp(), "保存失败,请重试", 0).show();
    }

    @Override
    protected boolean handleMessageImp(Message msg) {
        // Both codes fall through to the parent handler, whose result is returned. If obj is not a
        // String[], the message only closes the dialog. For 1100205, even an empty array still
        // finishes with result 1010, just with no toast and no extra. Example: obj {msg, value}
        // toasts msg and returns value under "_key".
        switch (msg.what) {
            case 1100204:
                if (!(this.loadingDialog == null || isFinishing() || !this.loadingDialog.isShowing())) {
                    this.loadingDialog.dismiss();
                }
                if (msg.obj instanceof String[]) {
                    String[] arr = (String[]) msg.obj;
                    if (arr.length > 0) {
                        showToast(arr[0]);
                        break;
                    }
                }
                break;
            case 1100205:
                if (!(this.loadingDialog == null || isFinishing() || !this.loadingDialog.isShowing())) {
                    this.loadingDialog.dismiss();
                }
                if (msg.obj instanceof String[]) {
                    String[] arr = (String[]) msg.obj;
                    if (arr.length > 0) {
                        showToast(arr[0]);
                    }
                    Intent data = new Intent();
                    if (arr.length > 1) {
                        data.putExtra("_key", arr[1]);
                    }
                    setResult(1010, data);
                    finish();
                }
                break;
        }
        return super.handleMessageImp(msg);
    }

    @Override
    public void onUserInteraction() {
        SilentCallMonitor.onUserInteraction();
        super.onUserInteraction();
    }
}
