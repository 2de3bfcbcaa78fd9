/*
 * Initializes the upgrade SDK at most once per process, and skips it entirely in trial mode or
 * when the notice version is negative. It builds an UpgradeConfig with a user id, a cache expiry,
 * mobile downloads allowed and a logger that forwards SDK logs to the app Logger, then passes it
 * to UpgradeManager.
 */
package com.tencent.q3t

import android.content.Context
import com.qq.reader.appconfig.Config
import com.qq.reader.common.config.CommonConfig
import com.qq.reader.component.logger.Logger
import com.qq.reader.login.client.api.define.LoginManager
import com.tencent.upgrade.bean.UpgradeConfig
import com.tencent.upgrade.core.UpgradeManager
import com.xx.reader.ReaderApplication

object AppReleaseUtil {

    private val TAG = "AppReleaseUtil"
    /**
     * Process-wide guard. It is set just before UpgradeManager.init, so every later call returns
     * early even if that init call throws.
     */
    private var init:Boolean = false

    @JvmStatic
    fun initGraySDK(context: Context){
        if (CommonConfig.isTrialMode() || Config.UserConfig.getNoticeVersion() < 0){
            Logger.i(TAG, "initGraySDK | current is trial mode or notice version < 0", true)
            return
        }

        if (init){
            Logger.i(TAG, "initGraySDK | already init", true)
            return
        }

        val config = UpgradeConfig()
        var userId = LoginManager.getLoginUser().loginApi

        // If there is no login id, the device Qimei identifies the user instead.
        if (userId.isEmpty()){
            userId = CommonConfig.SysConfig.getQimei(ReaderApplication.getApplicationImp())
        }

        Logger.i(TAG, "initGraySDK | userId = $userId", true)

        config.userId = userId
        config.appId = "YOUR_UPGRADE_APP_ID"
        config.cacheExpireTime = 600000
        config.allowDownloadOverMobile = true
        // Adapts SDK log calls to the app Logger. A null tag falls back to TAG, and toString()
        // turns a null message into the text "null".
        config.customLogger = object : com.tencent.upgrade.callback.Logger{
            override fun d(tag: String?, msg: String?) {
                Logger.d(tag ?: TAG, msg.toString(), true)
            }

            override fun e(tag: String?, msg: String?) {
                Logger.e(tag ?: TAG, "$$msg", true)
            }

            override fun i(tag: String?, msg: String?) {
                Logger.i(tag ?: TAG, msg.toString(), true)
            }

            override fun w(tag: String?, msg: String?) {
                Logger.w(tag ?: TAG, msg.toString(), true)
            }

        }

        init = true

        UpgradeManager.getInstance().init(context, config)
    }
}
