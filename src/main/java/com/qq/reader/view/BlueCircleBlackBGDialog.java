/*
 * Modal loading dialog with a message line and a Lottie progress animation. The constructor
 * inflates the layout and hooks up night mode only while the inherited dialog is still null; show
 * starts the animation and onDismiss cancels it.
 */
package com.qq.reader.view;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.qq.reader.common.utils.LottieUtil;
import com.xx.reader.basic.R;

public class BlueCircleBlackBGDialog extends BaseDialog {
    private Context context;
    private TextView msgView;
    private LottieAnimationView progressView;

    public BlueCircleBlackBGDialog(Activity activity) {
        if (dialog == null) {
            context = activity;
            initDialog(activity, null, R.layout.login_loading_dialog, 0, false, false, true);
            getNightModeUtil().bindNightModeView(R.id.login_loading_layout);
            msgView = dialog.findViewById(R.id.login_loading_msg);
            progressView = dialog.findViewById(R.id.login_loading_progressBar);
            // Loads the shared loading animation; it only starts playing in show.
            LottieUtil.applyLoadingAnimation(activity,progressView);
        }
    }

    public void setMessageRes(int res) {
        // Both setters do nothing if the layout lacked the message view.
        if (msgView != null) {
            msgView.setText(res);
        }
    }

    public void setMessage(String message) {
        if (msgView != null) {
            msgView.setText(message);
        }
    }

    public void setKeyListener(DialogInterface.OnKeyListener listener) {
        // A null listener is ignored rather than passed to the dialog.
        if (listener != null) {
            dialog.setOnKeyListener(listener);
        }
    }

    @Override
    public void onDismiss() {
        super.onDismiss();
        if (progressView != null) {
            // Cancelling here stops the animation running while hidden.
            progressView.cancelAnimation();
        }
    }

    @Override
    public void show() {
        super.show();
        if (progressView != null) {
            progressView.playAnimation();
        }
    }
}
