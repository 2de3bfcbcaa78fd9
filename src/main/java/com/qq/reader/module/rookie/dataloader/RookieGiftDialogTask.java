/*
 * Builds the JSON request that fetches a new-user month configuration; results go back through the
 * listener passed to the base task.
 */
package com.qq.reader.module.rookie.dataloader;

import com.qq.reader.appconfig.OldServerUrl;
import com.qq.reader.component.logger.Logger;
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask;

public class RookieGiftDialogTask extends ReaderProtocolJSONTask {

  private final String TAG = "RookieGiftDialog";

  public RookieGiftDialogTask(ReaderJSONNetTaskListener listener) {
    super(listener);
    // Uses the new-user server base rather than the general server base.
    mUrl = OldServerUrl.NEW_USER_SERVER_URL + "common/newUser/getOneOpenMonthConf";
    Logger.e(TAG, mUrl);
  }
}
