/*
 * Fetches the list of online fonts by queuing a JSON protocol task and reports the parsed list or
 * a failure through an optional callback. It also returns a style directory path after trying to
 * create the directory. In fetchOnlineFonts, an anonymous listener is built first and handed to
 * the task, then the task is enqueued on the shared ReaderTaskHandler. The response string goes
 * through Gson into a NetResult wrapping a FontListWrapper, and only the result code decides
 * whether onSuccess or onFailed fires.
 */
package com.xx.reader.bookreader

import android.text.TextUtils
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.xx.reader.api.bean.NetResult
import com.xx.reader.api.listener.CommonCallback
import com.xx.reader.api.plugin.IFontService
import com.xx.reader.api.plugin.OnlineFontInfo
import com.xx.reader.appconfig.ServerUrl
import com.xx.reader.common.Constant
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolTask
import com.ixlefen.component.task.ReaderTaskHandler
import java.io.File
import java.io.Serializable

object FontServiceImpl : IFontService {
    /**
     * Gson target for the result's data field; if the JSON lacks pluginList, onSuccess receives
     * null rather than an empty list.
     */
    internal data class FontListWrapper(var pluginList: MutableList<OnlineFontInfo>?) : Serializable

    override fun getName(): String {
        // mkdirs returns false both when the directory already exists and when creation fails; the
        // result is ignored, so the path is returned either way.
        File(Constant.txtStyleDir).mkdirs()
        return Constant.txtStyleDir
    }

    override fun fetchOnlineFonts(callback: CommonCallback<List<OnlineFontInfo>>?) {
        val readerJSONNetTaskListener = object : ReaderJSONNetTaskListener {

            override fun onConnectionError(task: ReaderProtocolTask?, e: Exception?) {
                callback?.onFailed(-1, "request exception.")
            }

            override fun onConnectionRecieveData(task: ReaderProtocolTask?, p1: String?, p2: Long) {
                if (TextUtils.isEmpty(p1)) {
                    callback?.onFailed(-1, "response parse exception.")
                    return
                }
                // The anonymous TypeToken subclass keeps the generic arguments at runtime, so Gson
                // builds a FontListWrapper for data instead of a generic map.
                val type = object : TypeToken<NetResult<FontListWrapper>>() {}.type
                val result = Gson().fromJson<NetResult<FontListWrapper>>(p1, type)
                if (result == null) {
                    callback?.onFailed(-1, "response parse exception.")
                    return
                }
                // Only code 0 counts as success; any other server code is passed through to
                // onFailed, while locally detected problems use -1.
                if (result.code == 0) {
                    callback?.onSuccess(result.data?.pluginList)
                } else {
                    callback?.onFailed(result.code, "response parse exception.")
                }
            }
        }
        val task = ReaderProtocolJSONTask(readerJSONNetTaskListener)
        task.setUrl(ServerUrl.ReadPage.pluginListUrl)
        ReaderTaskHandler.getInstance().addTask(task)
    }
}
