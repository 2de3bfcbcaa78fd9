/*
 * Builds the JSON request for the new-user gift list, choosing a login-location flag from two
 * feature switches before fixing the URL.
 */
package com.qq.reader.module.rookie.dataloader;

import com.qq.reader.appconfig.Config;
import com.qq.reader.appconfig.OldServerUrl;
import com.qq.reader.common.mission.NewUserOptimizeUtil;
import com.qq.reader.component.logger.Logger;
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask;

public class RookieGiftTask extends ReaderProtocolJSONTask {

  private final String TAG = "RookieGift";

  public RookieGiftTask(ReaderJSONNetTaskListener listener) {
    super(listener);
    // Stays 0 unless both the optimization and the feed free tab are enabled; for example,
    // optimization on with the tab off still gives loginLocation=0.
    int loginLocation = 0;
    if (NewUserOptimizeUtil.isOptimizeEnabled()) {
      loginLocation = Config.FeedFreeTabConfig.isEnabled() ? 1 : 0;
    }
    mUrl = OldServerUrl.SERVER_URL + "common/newUser/giftList?" + "scene=1" + "&loginLocation="
        + loginLocation;
    Logger.e(TAG, mUrl);
  }
}
