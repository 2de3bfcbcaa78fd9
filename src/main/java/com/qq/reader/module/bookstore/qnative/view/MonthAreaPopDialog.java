/*
 * The month-area version of the ad popup, built on Base4TabDialog. loadAdImage fetches the image,
 * logs a stat and stamps the same MonthAreaConfig last pop time used by MainTabFreePopDialog. show
 * applies the same checks for ad enablement, activity state and the rookie gift popup. It then
 * reports an exposure event and records the impression by show mode. It binds no click handler
 * itself; advertisement and pageId are package-visible so MonthAreaPopDialogClickListener can read
 * them.
 */
package com.qq.reader.module.bookstore.qnative.view;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.View;

import androidx.annotation.NonNull;

import com.qq.reader.appconfig.Config;
import com.qq.reader.common.imageloader.YWImageOptionUtil;
import com.qq.reader.common.stat.newstat.StatManager;
import com.qq.reader.cservice.adv.Advertisement;
import com.qq.reader.cservice.adv.AdvertisementHandle;
import com.qq.reader.module.rookie.presenter.RookieGiftHelper;
import com.qq.reader.statistics.data.DataSet;
import com.qq.reader.view.dialog.Base4TabDialog;
import com.qq.reader.view.dialog.Dialog4TabManager;
import com.xx.reader.R;
import com.xx.reader.ReaderApplication;
import com.ixlefen.component.imageloader.YWImageLoader;
import com.ixlefen.component.imageloader.strategy.OnImageListener;
import com.ixlefen.component.rdm.RDM;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

public class MonthAreaPopDialog extends Base4TabDialog {

    /**
     * Package-visible for the click listener; it must be non-null before show, loadAdImage or a
     * click.
     */
    Advertisement advertisement;
    String pageId;

    @Override
    public void collect(DataSet dataSet) {
        super.collect(dataSet);
        // Unlike the main-tab popup, only the page id is added to the statistics.
        dataSet.put("pdid", pageId);
    }

    public static class AdvInfo implements Serializable {

        public void parseData(JSONObject json) {

        }
    }


    @Override
    public void show() {
        if (!AdvertisementHandle.isAdvEnabled()){
            releaseAdView();
            return;
        }
        try {
            if (activity == null || activity.isFinishing()) {
                return;
            }
            if(RookieGiftHelper.getInstance().isRookieGiftShowing()){
                releaseAdView();
                return;
            }
            refreshNightMode();
            try {
                dialog.show();
                //探针
                StatManager.reportShowEvent("pn_month_area", "pn_month_area_popup", pageId,
                        "jump", "aid", String.valueOf(advertisement.getId()), 0
                        , null);
                // Same handling as the main-tab popup, except that mode 2 sets the month-area
                // flag.
                switch (advertisement.getShowMode()) {
                    case 0:
                        Advertisement.recordShown(ReaderApplication.getApplicationImp(), String.valueOf(advertisement.getId()));
                        break;
                    case 1:
                        advertisement.setShowMode(0);
                        AdvertisementHandle.getInstance(ReaderApplication.getApplicationImp()).updateAdvertisement(advertisement);
                        break;
                    case 2:
                        Config.monthAreaPopShown = true;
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
        }
    }

    @Override
    public void loadAdImage(
            final Base4TabDialog.onDataFinishListener listener, @NonNull Handler handler) {
        int w =
                (int)
                        (getContext()
                                .getResources()
                                .getDimension(R.dimen.game_adv_dialog_img_width));
        int h =
                (int)
                        (getContext()
                                .getResources()
                                .getDimension(R.dimen.game_adv_dialog_img_height));
        YWImageLoader.displayImageWithConfigAndListener(
                adImage,
                advertisement.getImageUrl(),
                YWImageOptionUtil.getInstance().sizedConfig(w, h),
                new OnImageListener() {
                    @Override
                    public void onSuccess(@NotNull Drawable drawable) {
                        if (getActivity() != null && !getActivity().isFinishing()) {
                            adImage.setVisibility(View.VISIBLE);
                            //探针
                            RDM.stat("event_Z620", null, ReaderApplication.getApplicationImp());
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

    protected MonthAreaPopDialog() {
        super(null, 0, 0);
    }
}
