/*
 * Wraps the Ostar SDK to obtain and cache two device identifiers, q16 and q36. init2 must run
 * first: it configures the SDK, keeps the exchange URL and loads the saved pair from OstarConfig.
 * A query reuses the cached pair if the SDK still accepts it. Otherwise it posts the SDK token
 * through OstarExchangeConfigTask, decrypts the reply, and stores the new pair in memory,
 * OstarConfig and CommonConfig. The querying flag keeps at most one exchange in flight.
 */
package com.qq.reader.common.ostar

import android.app.Application
import android.content.Context
import android.text.TextUtils
import com.ola.star.codey.CheetahSdk
import com.ola.star.codey.shell.UserInfoType
import com.ola.star.sdk.IOstarSDK
import com.ola.star.sdk.OstarSDK
import com.qq.reader.common.Init
import com.qq.reader.common.config.CommonConfig
import com.qq.reader.common.utils.OstarParams
import com.qq.reader.component.logger.Logger
import com.qq.reader.login.client.api.ILoginClientApi
import com.qq.reader.plugin.audiobook.core.AesUtils
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolTask
import com.ixlefen.component.router.YWRouter
import com.ixlefen.component.task.ReaderTaskHandler
import org.json.JSONObject

/**
 * OstarSDK相关统一入口
 */
object OstarSDKUtil {

    private var initSuccess = false
    /**
     * In-memory identifiers, loaded from OstarConfig in init2 and replaced after a successful
     * exchange.
     */
    private var q16: String? = null
    private var q36: String? = null
    private var auditEvent: String? = null
    /**
     * Token-exchange endpoint taken from OstarParams in init2; it stays empty until then.
     */
    private var queryUrl: String = ""
    /**
     * True from the moment an exchange is queued until its listener reports either data or a
     * connection error.
     */
    private var querying = false

    interface IQueryOstarCallBack {
        fun onSuccess(q16: String?, q36: String?)
        fun onFail(code: Int, msg: String)
    }

    @JvmStatic
    fun getCachedQ16(): String? {
        return q16
    }

    @JvmStatic
    fun getCachedQ36(): String? {
        return q36
    }

    private fun createSdk(): IOstarSDK {
        return OstarSDK.getInstance("YOUR_OSTAR_APP_KEY")
    }

    @JvmStatic
    fun init2(context: Context, params: OstarParams) {
        val sdk: IOstarSDK = createSdk()
        Logger.i("OstarSDKUtil", "init params : $params", true)
        queryUrl = params.tokenExchangeUrl
        val init = sdk.setChannelID(params.channelId)
            .setAppVersion(params.versionName)
            .setLogAble(false)
            .setLogObserver { s -> onSdkLog(s) }
            .init(context)
        // Every listed identifier source is enabled except process info.
        val strategy = sdk.strategy
        strategy.enableOAID(true)
            .enableIMEI(true)
            .enableIMSI(true)
            .enableAndroidId(true)
            .enableMAC(true)
            .enableCid(true)
            .enableProcessInfo(false)
        // Restoring the saved pair lets isOstarValid pass after a restart without a new exchange.
        q16 = OstarConfig.getQ16()
        q36 = OstarConfig.getQ36()
        // Holds the builder's init result; it gates both isOstarValid and queryOstar16And36.
        initSuccess = init
    }

    private fun onSdkLog(s: String) {
        Logger.d("OstarSDKUtil", s)
    }

    /**
     * Returns true only after a successful init, with both identifiers non-null and accepted by
     * the SDK. The result is logged on every call.
     */
    @JvmStatic
    fun isOstarValid(): Boolean {
        val sdk: IOstarSDK = createSdk()
        val q16 = q16
        val q36 = q36
        val isValid = (initSuccess
                && q16 != null && q36 != null && sdk.isOstarValid(q16, q36))
        Logger.i(
            "OstarSDKUtil",
            "queryOstar16And36 isOstarValid : $isValid (ostart16 : $q16 | ostart36 : $q36)",
            true
        )
        return isValid
    }

    /**
     * Synchronized, so one caller at a time checks and sets querying. It returns without calling
     * the callback if init failed or an exchange is already running.
     */
    @JvmStatic
    @Synchronized
    fun queryOstar16And36(callback: IQueryOstarCallBack?) {
        if (!initSuccess) {
            Logger.i("OstarSDKUtil", "queryOstar16And36 initSuccess = false", true)
            return
        }

        if (querying) {
            return
        }

        val sdk: IOstarSDK = createSdk()
        // A cached pair the SDK still accepts is returned immediately, with no network request.
        if (isOstarValid()) {
            callback?.onSuccess(q16, q36)
            return
        }
        // The SDK token, possibly null, becomes the POST body.
        val token: String? = sdk.token
        Logger.i("OstarSDKUtil", "queryOstar16And36 task url : $queryUrl : $token", true)
        val task1 =
            OstarExchangeConfigTask(queryUrl, token, object : ReaderJSONNetTaskListener {
                override fun onConnectionError(readerProtocolTask: ReaderProtocolTask?, e: Exception?) {
                    querying = false
                    callback?.onFail(-1, e?.toString() ?: "")
                    Logger.i("OstarSDKUtil", "queryOstar16And36 fail : $e", true)
                }

                override fun onConnectionRecieveData(
                    readerProtocolTask: ReaderProtocolTask?,
                    s: String?,
                    l: Long
                ) {
                    querying = false
                    try {
                        Logger.i(
                            "OstarSDKUtil",
                            "queryOstar16And36 success : $s",
                            true
                        )
                        // A null or non-JSON reply throws here and ends in the catch block, which
                        // reports code -1.
                        val jsonObject = JSONObject(s ?: "")
                        val code = jsonObject.optInt("code")
                        // On code 0 the data field is decrypted with AesUtils and parsed as JSON
                        // holding q16 and q36.
                        if (code == 0) {
                            val data: String = jsonObject.optString("data")
                            val str: String = AesUtils.decrypt(data, "YOUR_AES_SECRET_KEY", "YOUR_AES_SECRET_KEY")
                            Logger.i(
                                "OstarSDKUtil",
                                "OstarExchangeConfigTask success, Decrypt : $str",
                                true
                            )
                            val dataJson = JSONObject(str)
                            q16 = dataJson.optString("q16")
                            q36 = dataJson.optString("q36")
                            // The callback receives the new pair before it is saved. optString
                            // yields an empty string for a missing key, so a missing identifier is
                            // both passed on and stored as empty.
                            callback?.onSuccess(q16, q36)
                            val q16 = q16
                            if (q16 != null) {
                                OstarConfig.setQ16(q16)
                                CommonConfig.SysConfig.setQimei(Init.applicationContext, q16)
                                // Only a query without a callback also saves q16 as the login
                                // client's qimei, and only when the router supplies that provider.
                                if (callback == null) {
                                    val api =
                                        YWRouter.getProvider(ILoginClientApi::class.java)
                                    api?.saveLoginInfo("qimei", q16)
                                }
                            }
                            val q36 = q36
                            if (q36 != null) {
                                OstarConfig.setQ36(q36)
                                CommonConfig.SysConfig.setQimeiNew(Init.applicationContext, q36)
                            }
                        } else {
                            // A non-zero server code is passed through unchanged, and the cached
                            // pair is left as it was.
                            callback?.onFail(code, "")
                            Logger.i("OstarSDKUtil", "queryOstar16And36 fail : $code", true)
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        callback?.onFail(-1, "")
                        Logger.i("OstarSDKUtil", "queryOstar16And36 fail : $e", true)
                    }
                }

            })
        task1.priority = 3
        // Set just before queuing, so later calls return early until the listener clears it.
        querying = true
        ReaderTaskHandler.getInstance().addTask(task1)
    }


    /**
     * Fetches the CheetahSdk event lazily and keeps it; a null or empty value is fetched again on
     * the next call.
     */
    fun getAuditEvent(): String? {
        if (auditEvent.isNullOrEmpty()) {
            auditEvent = CheetahSdk.getInstance().event
            Logger.i("OstarSDKUtil", "auditEvent = $auditEvent")
        }

        return auditEvent
    }

    /**
     * Registers the app key and both identifiers with CheetahSdk. A missing application or an
     * empty q16 or q36 logs a warning and skips initialization.
     */
    fun initAudit(application: Application?, q16: String?, q36: String?) {
        if (application == null || TextUtils.isEmpty(q16) || TextUtils.isEmpty(q36)) {
            Logger.w(
                "OstarSDKUtil",
                "initOstarAudit failed.",
                true
            )
            return
        }
        Logger.i("OstarSDKUtil", "q16 = $q16 , q36 = $q36")
        CheetahSdk.getInstance()
            .setUserInfo(UserInfoType.TYPE_APP_KEY.toString(), "YOUR_OSTAR_APP_KEY")
            .setUserInfo(UserInfoType.TYPE_Q16.toString(), q16)
            .setUserInfo(UserInfoType.TYPE_Q36.toString(), q36)
            .init(application)
    }

}
