/*
 * Shows an image popup that sends the user to the upgrade page. Showing requires advertisements to
 * be enabled and a live activity. `show` first sets up the JS bridge and registers the message
 * handler under the dialog name, then displays and reports the exposure. `cancel` and `dismiss`
 * release the bridge and unregister that handler before closing. `loadAdImage` loads the image
 * only for display type 1. A click then jumps to the upgrade page, asking for login first when
 * needed.
 */
package com.qq.reader.view.dialog;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.qq.reader.activity.ReaderBaseActivity;
import com.qq.reader.appconfig.Config;
import com.qq.reader.common.imageloader.YWImageOptionUtil;
import com.qq.reader.common.login.ILoginNextTask;
import com.qq.reader.common.offline.OfflineRequestManager;
import com.qq.reader.common.utils.JumpActivityUtil;
import com.qq.reader.component.logger.Logger;
import com.qq.reader.cservice.adv.AdvertisementHandle;
import com.qq.reader.login.client.api.define.LoginManager;
import com.qq.reader.module.rookie.presenter.RookieGiftHelper;
import com.qq.reader.statistics.EventTrackAgent;
import com.xx.reader.R;
import com.xx.reader.ReaderApplication;
import com.ixlefen.component.imageloader.YWImageLoader;
import com.ixlefen.component.imageloader.strategy.OnImageListener;
import com.ixlefen.component.rdm.RDM;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

public class UserUpgradeDialog extends Base4TabDialog {
    private String imageUrl;
    /**
     * Source code reported under "origin" in the `Z146` and `Z147` events.
     */
    private int origin = 0;

    /**
     * The mask container gets the same large height dimension that `loadAdImage` uses for the
     * image.
     */
    public UserUpgradeDialog(Activity activity, String imageUrl, int origin) {
        super(activity, 1, 17);
        this.imageUrl = imageUrl;
        this.origin = origin;
        ViewGroup.LayoutParams layoutParams = this.maskContainer.getLayoutParams();
        layoutParams.height = this.activity.getResources().getDimensionPixelSize(R.dimen.tab_dialog_img_large_height);
        this.maskContainer.setLayoutParams(layoutParams);
    }


    /**
     * Overrides the base close handling with an empty body.
     */
    @Override
    protected void onCloseClicked() {

    }

    /**
     * Cleanup runs before the finishing check, so the bridge is released and the handler
     * unregistered even when a finishing activity skips the base cancel.
     */
    @Override
    public final void cancel() {
        jsBridge.release();
        OfflineRequestManager.getInstance(activity).unregisterHandler(getDialogName());
        if (!activity.isFinishing()) {
            super.cancel();
        }
    }

    /**
     * Same cleanup as `cancel`, but any exception is logged and not thrown.
     */
    @Override
    public final void dismiss() {
        try {
            jsBridge.release();
            OfflineRequestManager requestManager = OfflineRequestManager.getInstance(activity);
            requestManager.unregisterHandler(getDialogName());
            if (!activity.isFinishing()) {
                super.dismiss();
            }
        } catch (Exception e) {
            Logger.e("UserUpgradeDialog", e.getMessage());
        }
    }


    @Override
    public void show() {
        // Nothing happens at all while advertisements are disallowed.
        if (AdvertisementHandle.isAdvEnabled()) {
            try {
                Activity activity = this.activity;
                if (activity == null || activity.isFinishing()) {
                    return;
                }
                // The bridge and handler are registered before the busy check, so a busy return
                // leaves them in place until `cancel` or `dismiss` runs.
                initJsBridge();
                OfflineRequestManager requestManager = OfflineRequestManager.getInstance(activity);
                Handler handler = messageHandler;
                String dialogName = getDialogName();
                requestManager.registerHandler(handler, dialogName);
                if (RookieGiftHelper.getInstance().isBusy()) {
                    return;
                }
                refreshNightMode();
                try {
                    // This calls the wrapped dialog's `show` directly, not the base class `show`.
                    dialog.show();
                    Map<String, String> dataMap = new HashMap<>();
                    dataMap.put("origin", UserUpgradeDialog.this.origin + "");
                    RDM.stat("event_Z146", dataMap, ReaderApplication.getApplicationImp());
                    //展示的图片与配置一致时，重置升级配置
                    if (imageUrl.equals(Config.UserConfig.getUserUpgradeImageUrl())) {
                        Config.UserConfig.setUserUpgradeImageUrl("");
                        Config.UserConfig.setUserUpgradeState(0);
                    }
                    Dialog4TabManager.getInstance().setState(2);
                } catch (Exception e) {
                    e.printStackTrace();
                    releaseAdView();
                    if (userCancelListener != null) {
                        userCancelListener.onCancel(dialog);
                    }
                }
            } catch (Exception e) {
                Logger.e("UserUpgradeDialog", e.getMessage());
            }
        }
    }


    /**
     * For any display type other than 1, nothing loads and the listener is never called.
     */
    @Override
    public void loadAdImage(final onDataFinishListener listener, @NonNull final Handler uiHandler) {
        if (displayType == 1) {
            int width = (int) getContext().getResources().getDimension(R.dimen.game_adv_dialog_img_width);
            int height = (int) getContext().getResources().getDimension(R.dimen.tab_dialog_img_large_height);
            YWImageLoader.displayImageWithConfigAndListener(this.adImage, this.imageUrl, YWImageOptionUtil.getInstance().sizedConfig(width, height), new OnImageListener() {
                @Override
                public void onSuccess(@NotNull Drawable resource) {
                    adImage.setVisibility(View.VISIBLE);
                    adImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Only login result 1 continues to the jump; failure or cancel leaves
                            // the dialog open.
                            final ILoginNextTask task = new ILoginNextTask() {
                                @Override
                                public void onNextStep(int nextStep) {
                                    if (nextStep == 1) {
                                        jumpAndDismiss();
                                    }
                                }
                            };
                            if (!LoginManager.isLogin()) {
                                // Login is started through the UI handler instead of directly
                                // inside the click callback.
                                uiHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        startLoginWithTask((ReaderBaseActivity) activity, task);
                                    }
                                });

                            } else {
                                jumpAndDismiss();
                            }
                            EventTrackAgent.onClick(v);
                        }
                    });
                    listener.onSuccess();
                }

                @Override
                public void onFail(@NotNull String errorMsg) {
                    listener.onFailure();
                }
            });
        }
    }


    /**
     * Reports `Z147`, opens the upgrade page, then closes the wrapped dialog directly, not through
     * this class's `dismiss`. It only does so while the dialog is showing and the activity is not
     * finishing.
     */
    private void jumpAndDismiss() {
        Map<String, String> dataMap = new HashMap<>();
        dataMap.put("origin", UserUpgradeDialog.this.origin + "");
        RDM.stat("event_Z147", dataMap, ReaderApplication.getApplicationImp());
        JumpActivityUtil.goUserUpgrade(activity, null, false);
        if (dialog.isShowing() && !activity.isFinishing()) {
            dialog.dismiss();
        }
    }

}
