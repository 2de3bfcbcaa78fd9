/*
 * Shows a welfare-entrance advertisement as a popup built on Base4TabDialog. loadAdImage loads the
 * advertisement's image and tells the caller's listener whether it worked. A click listener is set
 * on the image only after a successful load. show() displays the dialog when ads are enabled, then
 * saves the advertisement with status 0 and sets the Dialog4TabManager state to 2. A tap on the
 * image either runs the ad's jump URL or claims welfare directly, asking the user to log in first
 * if needed, and then closes the dialog.
 */
package com.qq.reader.view.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.View;

import androidx.annotation.NonNull;

import com.qq.reader.activity.ReaderBaseActivity;
import com.qq.reader.common.imageloader.YWImageOptionUtil;
import com.qq.reader.common.login.ILoginNextTask;
import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.component.logger.Logger;
import com.qq.reader.cservice.adv.Advertisement;
import com.qq.reader.cservice.adv.AdvertisementHandle;
import com.qq.reader.login.client.api.define.LoginManager;
import com.qq.reader.statistics.EventTrackAgent;
import com.qq.reader.statistics.StatisticsBinder;
import com.qq.reader.statistics.data.DataSet;
import com.qq.reader.statistics.data.IStatistical;
import com.xx.reader.ReaderApplication;
import com.ixlefen.baseutil.YWCommonUtil;
import com.ixlefen.component.imageloader.YWImageLoader;
import com.ixlefen.component.imageloader.strategy.OnImageListener;
import com.ixlefen.component.rdm.RDM;

import java.util.HashMap;

import org.jetbrains.annotations.NotNull;

public class XXWelfareEntranceDialog extends Base4TabDialog {
    /**
     * Copied from the advertisement in loadAdImage and read by the image's statistics collector,
     * so it stays 0 until loadAdImage has run.
     */
    private long advId;
    private Advertisement advertisement;
    /**
     * Set in loadAdImage and called from the image-load callbacks, so it is null before
     * loadAdImage runs.
     */
    private Base4TabDialog.onDataFinishListener dataListener;

    @Override
    public void onShowHook() {
    }

    public XXWelfareEntranceDialog(Activity activity, Advertisement advertisement) {
        super(activity, 1, 17);
        this.advertisement = advertisement;
    }

    @Override
    public final void cancel() {
        // Cancelling is skipped once the host activity is finishing.
        if (!this.activity.isFinishing()) {
            super.cancel();
        }
    }

    @Override
    public final void dismiss() {
        // Any exception from the base dismiss is logged and swallowed, so callers never see it.
        try {
            if (!this.activity.isFinishing()) {
                super.dismiss();
            }
        } catch (Exception e) {
            Logger.e("XXWelfareEntranceDialog", e.getMessage());
        }
    }

    @Override
    public void show() {
        // When ads are disabled, nothing happens: the dialog stays hidden and no listener is
        // called.
        if (AdvertisementHandle.isAdvEnabled()) {
            try {
                if (this.activity != null && !this.activity.isFinishing() && this.activity != null && !this.activity.isFinishing()) {
                    refreshNightMode();
                    try {
                        this.dialog.show();
                        // These steps come after dialog.show() in the same try, so if showing
                        // throws, the advertisement is not updated and the manager state stays as
                        // it was.
                        this.advertisement.setStatus(0);
                        AdvertisementHandle.getInstance(ReaderApplication.getApplicationImp()).updateAdvertisement(this.advertisement);
                        Dialog4TabManager.getInstance().setState(2);
                    } catch (Exception e) {
                        e.printStackTrace();
                        // If showing fails, the ad view is released and the user cancel listener
                        // receives the dialog, so callers can treat the failure like a cancel.
                        releaseAdView();
                        DialogInterface.OnCancelListener cancelListener = this.userCancelListener;
                        if (cancelListener != null) {
                            cancelListener.onCancel(this.dialog);
                        }
                    }
                }
            } catch (Exception e2) {
                Logger.e("XXWelfareEntranceDialog", e2.getMessage());
            }
        }
    }

    @Override
    public void collect(DataSet dataSet) {
        super.collect(dataSet);
        dataSet.put("pdid", "global_ad_window");
        dataSet.put("cl", "204902");
        dataSet.put("dt", "aid");
        // If there is no advertisement, "did" is sent as an empty string.
        String str = "";
        if (this.advertisement != null) {
            str = String.valueOf(this.advertisement.getId());
        }
        dataSet.put("did", str);
        dataSet.put("x2", "3");
    }

    @Override
    public void loadAdImage(Base4TabDialog.onDataFinishListener listener, @NonNull final Handler handler) {
        this.dataListener = listener;
        // Needs a non-null advertisement, because its image URL and id are read here without a
        // check.
        String imageUrl = this.advertisement.getImageUrl();
        this.advId = this.advertisement.getId();
        Logger.i("XXWelfareEntranceDialog", "loadData: advId = " + this.advId, true);
        // The 244 × 352 dp target is turned into pixels for the sized image-load config.
        int width = YWCommonUtil.dpToPx(244.0f);
        int height = YWCommonUtil.dpToPx(352.0f);
        YWImageLoader.loadImage(this.adImage, imageUrl, YWImageOptionUtil.getInstance().sizedConfig(width, height), new OnImageListener() {
            @Override
            public void onSuccess(@NotNull Drawable drawable) {
                XXWelfareEntranceDialog.this.adImage.setVisibility(View.VISIBLE);
                // The click handler exists only after a successful load, so a failed load leaves
                // the image with no click behaviour.
                XXWelfareEntranceDialog.this.adImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (XXWelfareEntranceDialog.this.advertisement != null) {
                            // A logged-out user is sent to login first, and the welfare is handled
                            // only when the login callback reports 1.
                            if (!LoginManager.isLogin()) {
                                final ILoginNextTask iLoginNextTask = new ILoginNextTask() {
                                    @Override
                                    public void onNextStep(int i) {
                                        if (i == 1 && XXWelfareEntranceDialog.this.advertisement != null) {
                                            XXWelfareEntranceDialog.this.handleWelfareClick(XXWelfareEntranceDialog.this.advertisement);
                                        }
                                    }
                                };
                                // Login starts from a message posted to the caller's handler. The
                                // activity is cast to ReaderBaseActivity, so the host must be one.
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        XXWelfareEntranceDialog.this.startLoginWithTask((ReaderBaseActivity) XXWelfareEntranceDialog.this.activity, iLoginNextTask);
                                    }
                                });
                            } else {
                                XXWelfareEntranceDialog.this.handleWelfareClick(XXWelfareEntranceDialog.this.advertisement);
                            }
                        }
                        // The click is tracked whether or not anything was handled, even when the
                        // advertisement is null.
                        EventTrackAgent.onClick(view);
                    }
                });
                XXWelfareEntranceDialog.this.dataListener.onSuccess();
            }

            @Override
            public void onFail(@NotNull String str) {
                HashMap<String, String> hashMap = new HashMap<>();
                // Before the listener is told of the failure, a statistics event is sent with the
                // advertisement id as "origin".
                hashMap.put("origin", String.valueOf(XXWelfareEntranceDialog.this.advertisement.getId()));
                RDM.stat("event_A257", hashMap, ReaderApplication.getApplicationImp());
                XXWelfareEntranceDialog.this.dataListener.onFailure();
            }
        });
        // These statistics use the advId field and the same cl, dt and x2 values as collect, but
        // without pdid.
        StatisticsBinder.bind(this.adImage, new IStatistical() {
            @Override
            public void collect(DataSet dataSet) {
                dataSet.put("cl", "204902");
                dataSet.put("dt", "aid");
                dataSet.put("did", String.valueOf(XXWelfareEntranceDialog.this.advId));
                dataSet.put("x2", "3");
            }
        });
    }

    private void handleWelfareClick(Advertisement advertisement) {
        String qurl = advertisement.getJumpUrl();
        // A jump URL that matches the QURL format is executed, and any exception it throws is
        // printed and not rethrown. Any other URL leads to a direct welfare claim with a null
        // argument.
        if (URLCenter.isMatchQURL(qurl)) {
            try {
                URLCenter.excuteURL(this.activity, qurl);
            } catch (Exception e) {
                e.printStackTrace();
            }
            Logger.i("XXWelfareEntranceDialog", "match qUrl = " + qurl, true);
        } else {
            new XXWelfareTipDialog(this.activity).claimWelfare(null);
            Logger.i("XXWelfareEntranceDialog", "requestWelfare directly", true);
        }
        // After either branch, the dialog is closed if it is still showing. This calls
        // dialog.dismiss() directly, outside this class's dismiss override and its exception
        // handling.
        if (this.dialog.isShowing() && !this.activity.isFinishing()) {
            this.dialog.dismiss();
        }
    }
}
