/*
 * Shows one advertisement's image in a tab dialog, opens the ad when the image is tapped and
 * records each showing. loadAdImage fetches the image at a fixed size. On success it makes the
 * image visible, wires the tap and tells the listener the dialog is ready; on failure it reports
 * failure. show() then opens the dialog, records the showing according to the ad's show type and
 * repeatability, and sets the tab dialog manager's state. Disabled ads and failed shows release
 * the ad view instead.
 */
package com.qq.reader.view.dialog;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.View;

import androidx.annotation.NonNull;

import com.qq.reader.common.imageloader.YWImageOptionUtil;
import com.qq.reader.component.logger.Logger;
import com.qq.reader.cservice.adv.Advertisement;
import com.qq.reader.cservice.adv.AdvertisementHandle;
import com.qq.reader.statistics.EventTrackAgent;
import com.xx.reader.ReaderApplication;
import com.ixlefen.baseutil.YWCommonUtil;
import com.ixlefen.component.imageloader.YWImageLoader;
import com.ixlefen.component.imageloader.strategy.OnImageListener;

import org.jetbrains.annotations.NotNull;

/**
 * The channel operation ad (position "100126") of the tab dialogs: the ad's image; a tap opens its link.
 */
public class ChannelAdvDialog extends Base4TabDialog {

    /**
     * The ad being shown: its show type, repeatability, id and image URL drive show() and
     * loadAdImage(), and a show of type 1 writes its status back.
     */
    protected Advertisement advertisement;

    public ChannelAdvDialog(Activity activity, Advertisement advertisement) {
        super(activity, 1, 17);
        this.advertisement = advertisement;
    }

    @Override
    public void show() {
        // With ads disabled the ad view is released and nothing is shown, and the cancel listener
        // is not told, unlike the failure path below.
        if (!AdvertisementHandle.isAdvEnabled()) {
            releaseAdView();
            return;
        }
        // A missing or finishing activity cannot host the dialog window, so nothing is shown or
        // recorded.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        refreshNightMode();
        try {
            dialog.show();
            // Show type 0 counts once a day per ad, 1 once for good; non-repeatable ads also use the
            // daily "ADV_SHOW_DATE" slot that Dialog4TabManager checks.
            switch (advertisement.getShowType()) {
                case 0:
                    Advertisement.recordShown(ReaderApplication.getApplicationImp(),
                            String.valueOf(advertisement.getId()));
                    break;
                case 1:
                    // Status 0 is written back through AdvertisementHandle so the stored copy of
                    // the ad carries the change, not only this object.
                    advertisement.setStatus(0);
                    AdvertisementHandle.getInstance(ReaderApplication.getApplicationImp()).updateAdvertisement(advertisement);
                    break;
                default:
                    break;
            }
            if (!advertisement.isRepeatable()) {
                Advertisement.recordShown(ReaderApplication.getApplicationImp(), "ADV_SHOW_DATE");
            }
            // Reached only when the show and every record step succeeded; an exception skips the
            // state change.
            Dialog4TabManager.getInstance().setState(2);
        } catch (Exception e) {
            // Any failure while showing or recording releases the ad view and reports a cancel to
            // the user-cancel listener, so its owner hears that this dialog ended.
            e.printStackTrace();
            releaseAdView();
            if (userCancelListener != null) {
                userCancelListener.onCancel(dialog);
            }
        }
    }

    @Override
    public void loadAdImage(final onDataFinishListener listener, @NonNull Handler handler) {
        // The 280 by 373 dp box is converted to pixels and passed as the requested image size.
        int width = YWCommonUtil.dpToPx(280.0f);
        int height = YWCommonUtil.dpToPx(373.0f);
        YWImageLoader.displayImageWithConfigAndListener(adImage, advertisement.getImageUrl(),
                YWImageOptionUtil.getInstance().sizedConfig(width, height), new OnImageListener() {
                    @Override
                    public void onSuccess(@NotNull Drawable drawable) {
                        // The image arrives asynchronously; if the activity has gone by then, the
                        // load counts as a failure and no tap is wired.
                        if (activity == null || activity.isFinishing()) {
                            listener.onFailure();
                            return;
                        }
                        // The image becomes visible and clickable only after a successful load, so
                        // an ad without its image can never be tapped.
                        adImage.setVisibility(View.VISIBLE);
                        adImage.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Order on tap: count the click, open the ad's target, close the
                                // dialog, then send the click event.
                                advertisement.onClicked();
                                AdvertisementHandle.handleAdvClick(activity, advertisement);
                                dismiss();
                                EventTrackAgent.onClick(v);
                            }
                        });
                        listener.onSuccess();
                    }

                    @Override
                    public void onFail(@NotNull String s) {
                        // The image view is left untouched and hidden from taps; only the listener
                        // learns of the failure.
                        Logger.e("ChannelAdvDialog", "image load failed: " + s);
                        listener.onFailure();
                    }
                });
    }
}
