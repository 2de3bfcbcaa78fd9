/*
 * A centered advertisement popup for the main tab, built on Base4TabDialog. loadAdImage fetches
 * the ad image and, only if the activity is still alive, shows it, stamps the shared last pop time
 * and reports success. show checks that ads are enabled, that the activity is alive and that the
 * rookie gift popup is not showing, then displays the dialog and records the impression according
 * to the ad's show mode. Clicking the image opens the ad's jump URL, going through login first
 * when required, then dismisses the dialog. canShow rate-limits using the stored pop time, and
 * collect fills the statistics data set.
 */
package com.qq.reader.module.bookstore.qnative.view;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;

import androidx.annotation.NonNull;

import com.qq.reader.activity.ReaderBaseActivity;
import com.qq.reader.appconfig.Config;
import com.qq.reader.common.imageloader.YWImageOptionUtil;
import com.qq.reader.common.login.ILoginNextTask;
import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.component.logger.Logger;
import com.qq.reader.cservice.adv.Advertisement;
import com.qq.reader.cservice.adv.AdvertisementHandle;
import com.qq.reader.login.client.api.define.LoginManager;
import com.qq.reader.module.rookie.presenter.RookieGiftHelper;
import com.qq.reader.statistics.EventTrackAgent;
import com.qq.reader.statistics.data.DataSet;
import com.qq.reader.view.dialog.Base4TabDialog;
import com.qq.reader.view.dialog.Dialog4TabManager;
import com.xx.reader.R;
import com.xx.reader.ReaderApplication;
import com.ixlefen.baseutil.YWTimeUtil;
import com.ixlefen.component.imageloader.YWImageLoader;
import com.ixlefen.component.imageloader.strategy.OnImageListener;

import java.util.Date;

import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;

public class MainTabFreePopDialog extends Base4TabDialog {

    /**
     * Must be non-null: the click handler, collect, show and loadAdImage all dereference it.
     */
    private Advertisement advertisement;
    /**
     * Null until setPageId is called; it is written into the statistics twice in collect.
     */
    private String pageId;

    public MainTabFreePopDialog(Activity activity, int height, Advertisement advertisement) {
        super(activity, height, Gravity.CENTER);
        this.advertisement = advertisement;
        bindClickListener();
    }

    private void bindClickListener(){
        adImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // When login is needed, the jump is deferred to the login callback and happens
                    // only when it reports code 1. The dialog is dismissed immediately either way.
                    if (advertisement.needLogin() && !LoginManager.isLogin()) {
                        // The host activity must be a ReaderBaseActivity. Any exception is caught
                        // below, which skips dismiss, but the click is still tracked afterwards.
                        ReaderBaseActivity activity = (ReaderBaseActivity) getActivity();
                        if (activity != null) {
                            activity.startLogin();
                            activity.setLoginNextTask(new ILoginNextTask(){
                                @Override
                                public void onNextStep(int code){
                                    if (code == 1) {
                                        try {
                                            URLCenter.excuteURL(getActivity(),
                                                    advertisement.getJumpUrl());
                                        }catch (Exception e){
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            });
                        }
                    } else {
                        URLCenter.excuteURL(getActivity(), advertisement.getJumpUrl());
                    }
                    dismiss();
                }catch (Exception e){
                    e.printStackTrace();
                }
                EventTrackAgent.onClick(v);
            }
        });
    }

    // type 0: 每天最多一次; type 1: 仅在从未弹出过时
    public boolean canShow(int type) {
        // The same last pop time is written by both this dialog and MonthAreaPopDialog, so a pop
        // of either one counts here.
        long loadAdTime = Config.MonthAreaConfig.getLastPopTime();
        long currentTime = System.currentTimeMillis();
        switch (type) {
            case 0:
                // Zero means no pop was ever recorded. For example, a last pop yesterday at 23:00
                // checked today at 08:00 falls on a different day, so the dialog may show.
                if (loadAdTime == 0 || !YWTimeUtil.isSameDay(new Date(loadAdTime),new Date(currentTime))) {
                    return true;
                }
                return false;
            case 1:
                if (loadAdTime == 0) {
                    return true;
                }
                return false;
            case 2:
                break;
        }
        // Type 2 and any other value always allow showing.
        return true;
    }

    public void setPageId(String pageId) {
        this.pageId = pageId;
    }

    @Override
    public void collect(DataSet dataSet) {
        super.collect(dataSet);
        dataSet.put("pdid", pageId);
        dataSet.put("dt", "aid");
        dataSet.put("did", advertisement.getId() + "");
        dataSet.put("cl", pageId);
        dataSet.put("x1", "13600000");
        dataSet.put("x2", "1");
        dataSet.put("x3", "2300001");
        dataSet.put("x4", "767");
        JSONObject jo = new JSONObject();
        // The jump URL is sent as a JSON object under x6. If building it throws, x6 is left out
        // and the other fields remain.
        try {
            jo.put("url", advertisement.getJumpUrl());
            dataSet.put("x6", jo.toString());
        }catch (JSONException e){
            e.printStackTrace();
        }

    }

    @Override
    public void show() {
        // With ads disabled, the ad view is released and nothing is shown.
        if (!AdvertisementHandle.isAdvEnabled()){
            releaseAdView();
            return;
        }
        try {
            if(activity == null || activity.isFinishing()){
                return;
            }
            if(activity == null || activity.isFinishing()){
                return;
            }
            // The rookie gift popup takes precedence; this ad is dropped rather than queued.
            if(RookieGiftHelper.getInstance().isRookieGiftShowing()){
                releaseAdView();
                return;
            }
            refreshNightMode();
            try {
                dialog.show();
                // Mode 0 records the impression by ad id. Mode 1 is switched to 0 and saved, so
                // the next display is handled as mode 0. Mode 2 only sets a process-wide flag.
                // Other modes record nothing.
                switch (advertisement.getShowMode()) {
                    case 0:
                        Advertisement.recordShown(ReaderApplication.getApplicationImp(), String.valueOf(advertisement.getId()));
                        break;
                    case 1:
                        advertisement.setShowMode(0);
                        AdvertisementHandle.getInstance(ReaderApplication.getApplicationImp()).updateAdvertisement(advertisement);
                        break;
                    case 2:
                        Config.freePopShown =true;
                }
                // Reached only after dialog.show succeeded.
                Dialog4TabManager.getInstance().setState(2);
            } catch (Exception e) {
                e.printStackTrace();
                // A failed show releases the view and is reported to the cancel listener as if the
                // user had cancelled.
                releaseAdView();
                if(userCancelListener != null){
                    userCancelListener.onCancel(dialog);
                }
            }

        }catch (Exception e){
            Logger.e("MainTabFreePopDialog",e.getMessage());
        }
    }

    @Override
    public void loadAdImage(final onDataFinishListener listener, @NonNull Handler handler) {
        int w = (int) (getContext().getResources().getDimension(R.dimen.game_adv_dialog_img_width));
        int h = (int) (getContext().getResources().getDimension(R.dimen.game_adv_dialog_img_height));
        YWImageLoader.displayImageWithConfigAndListener(
                adImage,
                advertisement.getImageUrl(),
                YWImageOptionUtil.getInstance().sizedConfig(w, h),
                new OnImageListener() {
                    @Override
                    public void onSuccess(@NotNull Drawable drawable) {
                        // If the activity is gone or finishing, the load counts as a failure and
                        // the pop time is not stamped, so canShow is unaffected.
                        if (getActivity() != null && !getActivity().isFinishing()) {
                            adImage.setVisibility(View.VISIBLE);
                            Config.MonthAreaConfig.setLastPopTime(System.currentTimeMillis());
                            listener.onSuccess();
                        } else {
                            listener.onFailure();
                        }
                    }

                    @Override
                    public void onFail(@NotNull String s) {
                        listener.onFailure();
                    }
                }
        );
    }
}
