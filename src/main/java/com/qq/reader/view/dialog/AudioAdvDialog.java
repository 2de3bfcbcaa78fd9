/*
 * Ad dialog built with no activity and display type 0, the large web view layout. show() checks
 * the ad switch, a live activity and pending rookie gifts, records the showing by show type and
 * sets Dialog4TabManager to state 2; loadAdImage fetches the picture at a fixed size and reports
 * through onDataFinishListener.
 */
package com.qq.reader.view.dialog;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.View;

import androidx.annotation.NonNull;

import com.qq.reader.appconfig.Config;
import com.qq.reader.common.imageloader.YWImageOptionUtil;
import com.qq.reader.component.logger.Logger;
import com.qq.reader.cservice.adv.Advertisement;
import com.qq.reader.cservice.adv.AdvertisementHandle;
import com.qq.reader.module.rookie.presenter.RookieGiftHelper;
import com.qq.reader.statistics.data.DataSet;
import com.xx.reader.R;
import com.xx.reader.ReaderApplication;
import com.ixlefen.component.imageloader.YWImageLoader;
import com.ixlefen.component.imageloader.strategy.OnImageListener;

import org.jetbrains.annotations.NotNull;

public class AudioAdvDialog extends Base4TabDialog {

  Advertisement advertisement;

  @Override
  public void collect(DataSet dataSet) {
    super.collect(dataSet);
  }

  protected AudioAdvDialog() {
    super(null, 0, 0);
  }

  @Override
  public void show() {
    // With ads switched off the ad view is released, which resets Dialog4TabManager to state 0.
    if (!AdvertisementHandle.isAdvEnabled()) {
      releaseAdView();
      return;
    }
    try {
      // A missing or finishing activity returns without releasing anything.
      if (activity == null || activity.isFinishing()
          || activity == null || activity.isFinishing()) {
        return;
      }
      // A pending rookie gift also stops the showing, with the same release as above.
      if (RookieGiftHelper.getInstance().hasPendingRookieGift()) {
        releaseAdView();
        return;
      }
      refreshNightMode();
      try {
        dialog.show();
        // Type 0 records a shown event under the ad id, type 1 sets status 0 and persists the ad,
        // type 2 sets a Config flag; other types record nothing.
        final int adType = advertisement.getShowType();
        switch (adType) {
          case 0:
            Advertisement.recordShown(ReaderApplication.getApplicationImp(),
                String.valueOf(advertisement.getId()));
            break;
          case 1:
            advertisement.setStatus(0);
            AdvertisementHandle.getInstance(ReaderApplication.getApplicationImp()).updateAdvertisement(advertisement);
            break;
          case 2:
            Config.audioAdvShown = true;
          default:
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
      Logger.e("PopNativeDailog", e.getMessage());
    }
  }

  @Override
  public void loadAdImage(
      onDataFinishListener listener, @NonNull Handler handler) {
    Context context = getContext();
    // Image size comes from dimension resources, truncated to whole pixels.
    int width = (int) context.getResources().getDimension(R.dimen.game_adv_dialog_img_width);
    int height = (int) context.getResources().getDimension(R.dimen.game_adv_dialog_img_height);

    YWImageLoader.displayImageWithConfigAndListener(
        adImage,
        advertisement.getImageUrl(),
        YWImageOptionUtil.getInstance().sizedConfig(width, height),
        new OnImageListener() {

          @Override
          public void onSuccess(@NotNull Drawable drawable) {
            // A loaded image still counts as failure once the activity is gone or finishing; on
            // success the show time is stamped.
            if (getActivity() == null || getActivity().isFinishing()) {
              listener.onFailure();
              return;
            }
            adImage.setVisibility(View.VISIBLE);
            Config.AudioAreaConfig.setLastShowTime(System.currentTimeMillis());
            listener.onSuccess();
          }

          @Override
          public void onFail(@NotNull String s) {
            listener.onFailure();
          }
        });
  }
}
