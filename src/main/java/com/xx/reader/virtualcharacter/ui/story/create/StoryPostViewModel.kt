/*
 * Fetches the data a story was created with and submits a new or edited story, each by queuing a
 * network task on the shared task handler. Each method makes its own LiveData, attaches a JSON
 * listener that posts into it, and returns it at once, so callers observe a value that arrives
 * later. Both turn a parse failure, an empty body or a non-zero code into an error result with
 * code -1, carrying the server message or the local network-error text.
 */
package com.xx.reader.virtualcharacter.ui.story.create

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.qq.reader.common.Init
import com.xx.reader.api.bean.NetResult
import com.xx.reader.virtualcharacter.R
import com.xx.reader.virtualcharacter.net.VCServerUrl
import com.xx.reader.virtualcharacter.ui.data.CreateStoryReq
import com.xx.reader.virtualcharacter.ui.data.StoryDetailRes
import com.ixlefen.baseutil.ext.toJson
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolTask
import com.ixlefen.component.task.ReaderTaskHandler

class StoryPostViewModel(application: Application) : AndroidViewModel(application) {
    /**
     * 获取故事创建所提交的数据
     */
    fun getDetail(storyId: String): MutableLiveData<NetResult<StoryDetailRes>> {
        // A new LiveData for each call keeps each request's result separate, since the ViewModel
        // holds no fields.
        val data = MutableLiveData<NetResult<StoryDetailRes>>()
        val task = ReaderProtocolJSONTask(object : ReaderJSONNetTaskListener {
            override fun onConnectionError(task: ReaderProtocolTask?, exp: java.lang.Exception?) {
                // postValue is used because the listener may be called off the main thread; a
                // connection failure has no server message, so the local network-error string is
                // used.
                data.postValue(NetResult.error(-1, Init.application.getString(R.string.net_error_toast)))
            }

            override fun onConnectionRecieveData(task: ReaderProtocolTask?, json: String?, serverCode: Long) {
                // The anonymous TypeToken subclass keeps the generic argument, so Gson builds a
                // StoryDetailRes inside NetResult instead of plain maps.
                val type = object : TypeToken<NetResult<StoryDetailRes>>() {}.type
                var result: NetResult<StoryDetailRes>?
                try {
                    result = Gson().fromJson(json, type)
                } catch (e: Exception) {
                    e.printStackTrace()
                    result = null
                }
                // Example: a body with code 2 and msg "x" becomes error(-1, "x"); an unparsable
                // body leaves result null here and falls back to the network-error text.
                if (result == null || result.code != 0) {
                    result = NetResult.error(-1, result?.msg ?: Init.application.getString(R.string.net_error_toast))
                }
                data.postValue(result)
            }
        })
        // The story id goes in as a query parameter; adding the task starts the request, and the
        // LiveData is returned still empty.
        task.url = VCServerUrl.Story.editEchoUrl + "?storyId=" + storyId
        ReaderTaskHandler.getInstance().addTask(task)
        return data
    }

    /**
     * 提交创建故事的接口
     */
    fun postStory(createStoryReq: CreateStoryReq): MutableLiveData<NetResult<Any>> {
        val data = MutableLiveData<NetResult<Any>>()
        // The anonymous subclass overrides the request body, content type and method, so the same
        // listener-based task sends a JSON POST.
        val task = object : ReaderProtocolJSONTask(object : ReaderJSONNetTaskListener {
            override fun onConnectionError(task: ReaderProtocolTask?, exp: java.lang.Exception?) {
                data.postValue(NetResult.error(-1, Init.application.getString(R.string.net_error_toast)))
            }

            override fun onConnectionRecieveData(task: ReaderProtocolTask?, json: String?, serverCode: Long) {
                val type = object : TypeToken<NetResult<Any>>() {}.type
                var result: NetResult<Any>?
                try {
                    result = Gson().fromJson(json, type)
                } catch (e: Exception) {
                    e.printStackTrace()
                    data.postValue(NetResult.error(-1, Init.application.getString(R.string.net_error_toast)))
                    return
                } catch (e: Throwable) {
                    data.postValue(NetResult.error(-1, Init.application.getString(R.string.net_error_toast)))
                    throw e
                }

                if (result == null || result.code != 0) {
                    result = NetResult.error(-1, result?.msg ?: Init.application.getString(R.string.net_error_toast))
                }
                data.postValue(result)
            }
        }) {
            override fun getRequestContent(): String {
                // The body is the request object as JSON, matching the content type below.
                return createStoryReq.toJson()
            }

            override fun getContentType(): String {
                return "application/json"
            }

            override fun getRequestMethod(): String {
                return "POST"
            }
        }
        task.url = VCServerUrl.Story.createOrEditUrl
        ReaderTaskHandler.getInstance().addTask(task)
        return data
    }
}
