/*
 * Reacts to the normal-mode broadcast action by running push setup, then OAID SDK setup through
 * the application; any other or null intent is ignored.
 */
package com.qq.reader.common.login

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.qq.reader.common.push.common.YWPushLogger
import com.xx.reader.ReaderApplication

public class ChangeNormalMode : BroadcastReceiver() {
  override fun onReceive(context: Context?, intent: Intent?) {
    if (intent?.action == "com.qq.reader.change.mode.normal") {
      initPush()
      initOaidSdk()
    }
  }

  private fun initPush() {
    if (!initPushDone) {
      YWPushLogger.logDebug("ChangeNormalMode", "initPush start")
      initPushDone = true
    }
  }

  private fun initOaidSdk() {
    YWPushLogger.logDebug("ChangeNormalMode", "initOAIDSDK")
    ReaderApplication.getInstance().initOAID_SDK(ReaderApplication.getApplicationImp())
  }

  /**
   * The flag is held in the companion so it outlives each receiver instance, and push setup runs
   * once per process.
   */
  companion object {
    /**
     * 推送初始化一次
     */
    private var initPushDone = false
  }
}
