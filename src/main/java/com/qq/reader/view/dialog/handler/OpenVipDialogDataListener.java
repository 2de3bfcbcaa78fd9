/*
 * Network callback for the open-VIP popup request. On a reply with code 0, it parses the first
 * entry of windows into the owning handler's dialogData. When the reply also has isVip true, it
 * zeroes the stored remind and detain show times and close counts. Connection errors and JSON
 * errors are only logged or printed.
 */
package com.qq.reader.view.dialog.handler;

import android.text.TextUtils;

import com.qq.reader.appconfig.Config;
import com.qq.reader.component.logger.Logger;
import com.qq.reader.view.dialog.model.OpenVipDialogData;
import com.xx.reader.ReaderApplication;
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 开通会员弹窗数据请求的回调，解析弹窗数据并在已是会员时重置相关配置
 */
class OpenVipDialogDataListener implements ReaderJSONNetTaskListener {
  /**
   * Owner whose dialogData is written. It must be set before a reply arrives, as
   * createDataListener does.
   */
  OpenVipDialogDataHandler handler;

  @Override
  public void onConnectionError(ReaderProtocolTask readerProtocolTask, Exception e) {
    Logger.e("OpenVipDialogDataHandle", "onConnectionError " + e.getMessage());
  }

  @Override
  public void onConnectionRecieveData(ReaderProtocolTask readerProtocolTask, String response,
      long length) {
    if (!TextUtils.isEmpty(response)) {
      try {
        Logger.i("OpenVipDialogDataHandle", response);
        JSONObject jsonObject = new JSONObject(response);

        int code = jsonObject.optInt("code");
        if (code == 0) {
            JSONArray windows = jsonObject.optJSONArray("windows");
            // An absent or empty windows array leaves any earlier dialogData unchanged.
            if (windows != null && windows.length() > 0) {
              handler.dialogData = new OpenVipDialogData();
              handler.dialogData.parseFromJson(windows.getJSONObject(0));
            }

            // The reset runs for any code-0 reply with isVip true, even one with no windows.
            if (jsonObject.optBoolean("isVip", false)) {
              Config.UserConfig.setRemindOpenVipShowTime(ReaderApplication.getApplicationImp(), 0L);
              Config.UserConfig.setRemindOpenVipCloseCount(ReaderApplication.getApplicationImp(), 0);
              Config.UserConfig.setDetainLostVipShowTime(ReaderApplication.getApplicationImp(), 0L);
              Config.UserConfig.setDetainLostVipCloseCount(ReaderApplication.getApplicationImp(), 0);
            }
          }

      } catch (JSONException e) {
        e.printStackTrace();
      }
    }
  }
}
