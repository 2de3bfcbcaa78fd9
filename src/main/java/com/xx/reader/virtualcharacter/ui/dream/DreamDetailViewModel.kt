/*
 * Sends memory-related network requests through ReaderTaskHandler and reports each outcome as a
 * NetResult in LiveData. Each action builds a ReaderProtocolJSONTask whose listener parses the
 * JSON reply with Gson into a NetResult and posts it. The listener posts NetResult.failure()
 * instead on a connection error or when parsing yields null. Praise, detail and operation requests
 * put their arguments in the URL query string, while the top and block requests override the task
 * to send a JSON body by POST. Detail results go into one LiveData held by the view model, while
 * every other action returns a new LiveData that gets at most one value.
 */
package com.xx.reader.virtualcharacter.ui.dream

import android.app.Application
import android.text.TextUtils
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.qq.reader.component.logger.Logger
import com.xx.reader.api.bean.NetResult
import com.xx.reader.common.web.WebViewKVStorage
import com.xx.reader.virtualcharacter.net.VCServerUrl
import com.xx.reader.virtualcharacter.ui.data.DreamDetail
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolTask
import com.ixlefen.component.task.ReaderTaskHandler
import org.json.JSONObject

class DreamDetailViewModel(app: Application) : AndroidViewModel(app) {

    private val application: Application = app

    /**
     * Shared by every loadDreamDetail call, so a later result replaces an earlier one, and an
     * observer that attaches late still receives the last posted value.
     */
    private val detailLiveData: MutableLiveData<NetResult<DreamDetail>> = MutableLiveData()

    /**
     * Returns a new LiveData per call. When memoryId is null or empty, the request is skipped and
     * that LiveData never receives a value, so callers get no failure either.
     */
    fun dreamPraise(memoryId: String?, type: Int): MutableLiveData<NetResult<Any>> {
        val result: MutableLiveData<NetResult<Any>> = MutableLiveData()

        if (TextUtils.isEmpty(memoryId)) {
            Logger.e(tag, "[dreamPraise] memoryId is null", true)
            return result
        }

        val task = ReaderProtocolJSONTask(object : ReaderJSONNetTaskListener {
            override fun onConnectionError(task: ReaderProtocolTask?, e: Exception?) {
                // postValue may be called from a background thread, unlike setValue, so the
                // callbacks do not depend on which thread the task handler uses.
                result.postValue(NetResult.failure())
            }

            override fun onConnectionRecieveData(
                task: ReaderProtocolTask?,
                originData: String?,
                length: Long
            ) {
                // The anonymous TypeToken subclass keeps the generic argument, so Gson builds
                // NetResult with its type parameter. Gson returns null for null or empty input,
                // which the next check turns into a failure result.
                val type = object : TypeToken<NetResult<Any>>() {}.type
                val netResult = Gson().fromJson<NetResult<Any>>(originData, type)
                if (netResult != null) {
                    result.postValue(netResult)
                } else {
                    result.postValue(NetResult.failure())
                }
            }
        })

        // For memoryId "42" and type 1 this appends "?memoryId=42&type=1" to memoryLikeUrl. Values
        // are inserted as they are, without URL encoding.
        task.url = VCServerUrl.memoryLikeUrl.plus("?memoryId=$memoryId&type=$type")
        ReaderTaskHandler.getInstance().addTask(task)

        return result
    }


    fun getDetailLiveData(): MutableLiveData<NetResult<DreamDetail>> {
        return detailLiveData
    }

    /**
     * Publishes through detailLiveData rather than a return value. An empty memoryId returns
     * before any post, so observers keep whatever value they had.
     */
    fun loadDreamDetail(memoryId: String?, curRoomId: String?) {

        if (TextUtils.isEmpty(memoryId)) {
            Logger.e(tag, "[loadDreamDetail] memoryId is null", true)
            return
        }
        val task = ReaderProtocolJSONTask(object : ReaderJSONNetTaskListener {
            override fun onConnectionError(task: ReaderProtocolTask?, e: Exception?) {
                getDetailLiveData().postValue(NetResult.failure())
            }

            override fun onConnectionRecieveData(
                task: ReaderProtocolTask?,
                originData: String?,
                length: Long
            ) {
                val type =
                    object : TypeToken<NetResult<DreamDetail>>() {}.type
                val result: NetResult<DreamDetail>? =
                    Gson().fromJson<NetResult<DreamDetail>>(originData, type)
                if (result != null) {
                    getDetailLiveData().postValue(result)
                } else {
                    getDetailLiveData().postValue(NetResult.failure())
                }
            }
        })

        // Only null omits the room parameter. An empty curRoomId is not null, so it produces
        // "&curRoomId=" with no value after it.
        if (curRoomId == null) {
            task.url =
                VCServerUrl.characterMemoryDetailUrl.plus("?memoryId=$memoryId")
        } else {
            task.url =
                VCServerUrl.characterMemoryDetailUrl.plus("?memoryId=$memoryId&curRoomId=$curRoomId")
        }

        ReaderTaskHandler.getInstance().addTask(task)
    }

    /**
     * 回忆操作
     */
    fun operateMemory(memoryId: String?, type: Int): MutableLiveData<NetResult<Any>> {
        val result: MutableLiveData<NetResult<Any>> = MutableLiveData()

        if (TextUtils.isEmpty(memoryId)) {
            Logger.e(tag, "[toggleMemoryTop] memoryId is null", true)
            return result
        }

        // The empty subclass body adds no overrides, so the request method and body are those of
        // ReaderProtocolJSONTask itself.
        val task = object : ReaderProtocolJSONTask(object : ReaderJSONNetTaskListener {
            override fun onConnectionError(task: ReaderProtocolTask?, e: Exception?) {
                result.postValue(NetResult.failure())
            }

            override fun onConnectionRecieveData(
                task: ReaderProtocolTask?,
                originData: String?,
                length: Long
            ) {
                val type = object : TypeToken<NetResult<Any>>() {}.type
                val netResult = Gson().fromJson<NetResult<Any>>(originData, type)
                if (netResult != null) {
                    result.postValue(netResult)
                } else {
                    result.postValue(NetResult.failure())
                }
            }
        }) {}
        // For memoryId "42" and type 3 this appends "?memoryId=42&type=3" to memoryOperationUrl.
        task.url =
            VCServerUrl.DreamDetail.memoryOperationUrl.plus("?memoryId=$memoryId&type=$type")
        ReaderTaskHandler.getInstance().addTask(task)

        return result
    }

    /**
     * isTop is sent as the number given, not a boolean, inside a POST body rather than in the URL.
     */
    fun toggleMemoryTop(memoryId: String?, isTop: Int): MutableLiveData<NetResult<Any>> {
        val result: MutableLiveData<NetResult<Any>> = MutableLiveData()

        if (TextUtils.isEmpty(memoryId)) {
            Logger.e(tag, "[toggleMemoryTop] memoryId is null", true)
            return result
        }

        val task = object : ReaderProtocolJSONTask(object : ReaderJSONNetTaskListener {
            override fun onConnectionError(task: ReaderProtocolTask?, e: Exception?) {
                result.postValue(NetResult.failure())
            }

            override fun onConnectionRecieveData(
                task: ReaderProtocolTask?,
                originData: String?,
                length: Long
            ) {
                val type = object : TypeToken<NetResult<Any>>() {}.type
                val netResult = Gson().fromJson<NetResult<Any>>(originData, type)
                if (netResult != null) {
                    result.postValue(netResult)
                } else {
                    result.postValue(NetResult.failure())
                }
            }
        }) {
            // The override captures memoryId and isTop from the enclosing call. For "42" and 1 the
            // body is {"memoryId":"42","isTop":1}.
            override fun getRequestContent(): String {
                val jsonObject = JSONObject()
                jsonObject.put("memoryId", memoryId)
                jsonObject.put("isTop", isTop)
                return jsonObject.toString()
            }

            // Declares the body as JSON so it matches what getRequestContent returns.
            override fun getContentType(): String {
                return "application/json"

            }

            override fun getRequestMethod(): String {
                return "POST"
            }
        }
        // The URL carries no query string, because both arguments travel only in the POST body.
        task.url = VCServerUrl.DreamDetail.topMemoryUrl
        ReaderTaskHandler.getInstance().addTask(task)

        return result
    }

    /**
     * Shares its parsing and failure handling with toggleMemoryTop, but takes no flag.
     */
    fun blockMemory(memoryId: String?): MutableLiveData<NetResult<Any>> {
        val result: MutableLiveData<NetResult<Any>> = MutableLiveData()

        if (TextUtils.isEmpty(memoryId)) {
            Logger.e(tag, "[blockMemory] memoryId is null", true)
            return result
        }

        val task = object : ReaderProtocolJSONTask(object : ReaderJSONNetTaskListener {
            override fun onConnectionError(task: ReaderProtocolTask?, e: Exception?) {
                result.postValue(NetResult.failure())
            }

            override fun onConnectionRecieveData(
                task: ReaderProtocolTask?,
                originData: String?,
                length: Long
            ) {
                val type = object : TypeToken<NetResult<Any>>() {}.type
                val netResult = Gson().fromJson<NetResult<Any>>(originData, type)
                if (netResult != null) {
                    result.postValue(netResult)
                } else {
                    result.postValue(NetResult.failure())
                }
            }
        }) {
            override fun getRequestContent(): String {
                val jsonObject = JSONObject()
                jsonObject.put("memoryId", memoryId)
                // The ban flag is fixed at 1, so this method only ever sends a block request.
                jsonObject.put("isBanned", 1)
                return jsonObject.toString()
            }

            override fun getContentType(): String {
                return "application/json"

            }

            override fun getRequestMethod(): String {
                return "POST"
            }
        }
        task.url = VCServerUrl.DreamDetail.banMemoryUrl
        ReaderTaskHandler.getInstance().addTask(task)

        return result
    }

    /**
     * Writes straight to WebViewKVStorage and makes no network request, so nothing is posted to
     * any LiveData.
     */
    fun saveKeyValue(key: String, value: String) {
        WebViewKVStorage.saveWebViewConfig(key, value)
    }

    companion object {
        /**
         * Log tag for the Logger.e calls made when a memoryId is empty.
         */
        private const val tag = "DreamDetailViewModel"
    }

}
