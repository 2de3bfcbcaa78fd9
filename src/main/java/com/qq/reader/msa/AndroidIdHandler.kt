/*
 * Returns the raw Android ID, looking it up at most once a day and otherwise reusing the copy in
 * DeviceInfoConfig. Returns null when device info access is disallowed, trial mode is on, or a
 * device id already exists.
 */
package com.qq.reader.msa

import android.text.TextUtils
import com.qq.reader.appconfig.Config
import com.qq.reader.common.config.CommonConfig
import com.xx.reader.ReaderApplication
import java.util.concurrent.TimeUnit

object AndroidIdHandler {

    /**
     * 获取本地缓存的纯androidid
     */
    @JvmStatic
    fun getCachedAndroidId(): String? {
        if (!Config.isDeviceInfoAccessAllowed()) {
            return null
        } else if (CommonConfig.isTrialMode()) {
            return null
        } else if (!TextUtils.isEmpty(Config.SysConfig.getDeviceId(ReaderApplication.getApplicationImp(), true))) {
            return null
        }
        val checkTime = DeviceInfoConfig.getPureAndroidIdCheckTime()
        // A stored time of 0 is always more than one day (86,400,000 ms) old, which forces a new
        // lookup.
        if (System.currentTimeMillis() - checkTime < TimeUnit.DAYS.toMillis(1L)) {
            return DeviceInfoConfig.getPureAndroidId()
        } else {
            // The time is saved before the lookup, so even an empty ID is reused for the next day.
            DeviceInfoConfig.setPureAndroidIdCheckTime(System.currentTimeMillis())
            val android = ReaderApplication.getApplicationImp()
            val pureId = AndroidDeviceTracker.getAndroidId(android)
            DeviceInfoConfig.setPureAndroidId(pureId)
            return pureId
        }
    }


}
