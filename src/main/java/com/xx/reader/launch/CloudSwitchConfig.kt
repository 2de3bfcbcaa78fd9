/*
 * Holds remote feature switches fetched from the switch-info URL, with in-memory defaults for
 * reads made before any response. requestCloudSwitch must run off the main thread. It queues a
 * network task and blocks for at most 100 ms. Meanwhile the callback on another thread fills
 * booleanSwitches from every valid item and stores the extra text of two keys in stringSwitches
 * and GlobalConfig. After a successful parse it posts the virtual character tab state to
 * switchLiveData. Boolean getters read false until an item arrives. The string getters fall back
 * to GlobalConfig when no in-memory value exists.
 */
package com.xx.reader.launch

import android.os.Looper
import android.text.TextUtils
import androidx.lifecycle.MutableLiveData
import com.google.gson.Gson
import com.qq.reader.component.logger.Logger
import com.xx.reader.appconfig.Config
import com.xx.reader.appconfig.ServerUrl
import com.xx.reader.virtualcharacter.VCLocalConfig
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolTask
import com.ixlefen.component.task.ReaderTaskHandler
import java.io.Serializable
import java.util.Collections
import java.util.concurrent.ConcurrentHashMap
import kotlin.jvm.JvmStatic

object CloudSwitchConfig {
    private val logTag = "CloudSwitchConfig"
    private val appColorGreySwitchKey = "appColorGreySwitch"
    private val virtualCharacterTabKey = "virtualCharacterTab"
    private val autoBuyTipsKey = "autoBuyTips"
    private val newHomeKey = "newHome"

    /**
     * Written from the network callback thread and read from callers, so it is a concurrent map.
     * requestCloudSwitch returns this same map, not a copy.
     */
    private val booleanSwitches: MutableMap<String, Boolean> = ConcurrentHashMap<String, Boolean>()
    /**
     * Only two keys are ever stored: the autoBuyTips remark and the forceDreamerTime valueString.
     * Values may be null, which the synchronized map allows.
     */
    private val stringSwitches: MutableMap<String, String?> = Collections.synchronizedMap(mutableMapOf<String, String?>())
    /**
     * Starts false and changes only through postVirtualCharacterTabState.
     */
    private val switchLiveData: MutableLiveData<Boolean> = MutableLiveData(false)

    /**
     * The in-memory value wins when it is non-empty. Otherwise the value last saved to
     * GlobalConfig by a successful response is used.
     */
    @JvmStatic
    fun getForceDreamerTime(): String? {
        val forcedTime = stringSwitches["forceDreamerTime"]

        return if (!TextUtils.isEmpty(forcedTime)) {
            forcedTime
        } else {
            GlobalConfig.getConfig("forceDreamerTime")
        }
    }

    @JvmStatic
    fun isForceDreamerTime(): Boolean {
        // This flag and the string from getForceDreamerTime come from the same item's value and
        // valueString fields.
        return booleanSwitches["forceDreamerTime"] ?: false
    }

    private fun postVirtualCharacterTabState() {
        // postValue rather than setValue, because it is called from the network callback thread.
        switchLiveData.postValue(isVirtualCharacterTabOn())
    }

    fun getAutoBuyTipsKey(): String = autoBuyTipsKey
    /**
     * Same fallback order as getForceDreamerTime: in-memory remark first, then GlobalConfig.
     */
    fun getAutoBuyTipsValue(): String? {
        val autoBuyTips = stringSwitches[autoBuyTipsKey]

        return if (!TextUtils.isEmpty(autoBuyTips)) {
            autoBuyTips
        } else {
            GlobalConfig.getConfig(autoBuyTipsKey)
        }
    }

    fun getLogTag(): String = logTag

    fun getSwitchLiveData() = switchLiveData


    fun isAppColorGreySwitchOn(): Boolean {
        return booleanSwitches[appColorGreySwitchKey] ?: false
    }

    fun isVirtualCharacterTabOn(): Boolean {
        return booleanSwitches[virtualCharacterTabKey] ?: false
    }

    @JvmStatic
    fun isNewHomeEnabled(): Boolean {
        return booleanSwitches[newHomeKey] ?: false
    }

    /**
     * Blocks the calling thread for up to 100 ms. Any response that arrives later still updates
     * the returned map, because it is the live booleanSwitches.
     */
    fun requestCloudSwitch(): Map<String,Boolean> {
        // Throws on the main thread, where the wait would stall the UI.
        if (Looper.getMainLooper().thread == Thread.currentThread()) {
            throw IllegalStateException("you cannot invoke this method on main thread.")
        }
        val cloudSwitch = CloudSwitchConfig
        // A fresh lock per call pairs each wait with the callbacks of its own task.
        val lock = Object()
        Logger.i(logTag, "requestCloudSwitch invoked....", true)
        val readerTask = ReaderProtocolJSONTask(object : ReaderJSONNetTaskListener {
            override fun onConnectionError(task: ReaderProtocolTask?, e: Exception?) {
                // An error only wakes the waiter, so existing switch values stay unchanged.
                synchronized(lock) {
                    Logger.i(cloudSwitch.getLogTag(), "requestCloudSwitch onConnectionError....$e", true)
                    lock.notifyAll()
                }
            }

            override fun onConnectionRecieveData(task: ReaderProtocolTask?, result: String?, rowNo: Long) {
                synchronized(lock) {
                    if (!TextUtils.isEmpty(result)) {

                        try {
                            val switchConfig = Gson().fromJson(result, SwitchConfigResponse::class.java)
                            // A non-zero code, a null code or missing data leaves every switch
                            // unchanged, yet the waiter is still notified below.
                            if (switchConfig.code == 0 && switchConfig.data != null) {
                                Logger.i(cloudSwitch.getLogTag(), "requestCloudSwitch onConnectionRecieveData switchConfig.data?.item size = ${switchConfig.data?.item?.size}....", true)

                                switchConfig.data?.item?.forEach {
                                    val key = it.key
                                    val value = it.value
                                    // An item missing its key or value is skipped entirely,
                                    // including its string extras.
                                    if (key != null && value != null) {
                                        booleanSwitches[key] = value
                                        if (TextUtils.equals(key, cloudSwitch.getAutoBuyTipsKey())) {
                                            // The remark is kept both in memory and in
                                            // GlobalConfig, so getAutoBuyTipsValue has a value
                                            // even before the next response.
                                            stringSwitches[key] = it.remark
                                            GlobalConfig.setConfig(cloudSwitch.getAutoBuyTipsKey(), it.remark)
                                        }
                                        if (TextUtils.equals(key, "forceDreamerTime")) {
                                            stringSwitches[key] = it.valueString
                                            GlobalConfig.setConfig("forceDreamerTime", it.valueString)
                                            VCLocalConfig.setInForceDreamerTime(value)
                                        }
                                        // The threshold is applied only when valueInt is present.
                                        // A missing number leaves the user config unchanged.
                                        if (TextUtils.equals(key, "adStyleDayThreshold") && it.valueInt != null) {
                                            Config.UserConfig.setAdStyleDayThreshold(it.valueInt!!)
                                        }
                                    }
                                }

                                // Posts the current map value even when the response lacked the
                                // tab key, so observers get the previous value or false.
                                cloudSwitch.postVirtualCharacterTabState()
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                        // Notified after the try/catch, so a malformed JSON body still releases
                        // the waiter early.
                        lock.notifyAll()
                    } else {
                        Logger.i(cloudSwitch.getLogTag(), "requestCloudSwitch onConnectionRecieveData failed....", true)
                        lock.notifyAll()
                    }
                }
            }
        })

        readerTask.url = ServerUrl.Launch.switchInfoUrl
        // If the callback completes before wait starts, its notify is missed. The wait then simply
        // runs its full 100 ms.
        ReaderTaskHandler.getInstance().addTask(readerTask)
        // 最多等待100毫秒的请求回调
        synchronized(lock) {
            // wait returns on notifyAll from a callback or after 100 ms, whichever comes first.
            lock.wait(100)
        }
        return booleanSwitches
    }

    /**
     * Gson target for the response: a numeric code, where 0 means success, a message, and
     * data.item as a list of switches.
     */
    private class SwitchConfigResponse: Serializable{
        var code: Int? = 0

        var msg: String? = null
        var data: Data? = null

        /**
         * value is the boolean switch. remark, valueString and valueInt carry extra data read only
         * for autoBuyTips, forceDreamerTime and adStyleDayThreshold.
         */
        data class SwitchMapping(var key: String?, var value: Boolean?, var remark: String?, var valueString:String?, var valueInt:Int?): Serializable

        data class Data(var item: List<SwitchMapping>?): Serializable
    }
}
