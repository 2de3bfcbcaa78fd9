/*
 * Fetches the new-user bookstore tab resource from the server and reports through LiveData whether
 * it can be shown. requestNewUserTab queues a JSON task on the shared ReaderTaskHandler, and the
 * task's listener parses the reply into NetResult<NewUserTabResponse>, stores the parsed data in
 * newUserTab and sets newUserTabShown. Each call returns a new LiveData, so a caller observes only
 * its own request, while newUserTab and newUserTabShown keep whatever the latest finished request
 * wrote.
 */
package com.xx.reader.main.bookstore

import android.text.TextUtils
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.qq.reader.component.logger.Logger
import com.qq.reader.utils.YoungerModeUtil
import com.xx.reader.api.bean.NetResult
import com.xx.reader.appconfig.ServerUrl
import com.xx.reader.main.bookstore.bean.NewUserTabResponse
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolTask
import com.ixlefen.component.task.ReaderTaskHandler

class BookstoreMainViewModel : ViewModel() {

    private val tag = this::class.java.simpleName
    val newUserTabLiveData = MutableLiveData<Boolean>()

    // 标记新人书城Tab接口是否返回了可展示的数据
    var newUserTabShown = false

    val refreshLiveData = MutableLiveData<Boolean>()

    /**
     * 记录新人书城Tab接口数据
     */
    var newUserTab: NewUserTabResponse? = null

    /**
     * 请求新人书城资源位
     */
    fun requestNewUserTab(): LiveData<Boolean> {
        // A new LiveData per call keeps one request's answer apart from another's; postValue is
        // allowed from any thread, so it works whichever thread the task callback runs on.
        val result = MutableLiveData<Boolean>()
        ReaderProtocolJSONTask(object : ReaderJSONNetTaskListener {
            override fun onConnectionError(readerProtocolTask: ReaderProtocolTask?, ex: Exception?) {
                result.postValue(false)
                newUserTabShown = false
            }

            override fun onConnectionRecieveData(
                readerProtocolTask: ReaderProtocolTask?,
                str: String?,
                length: Long
            ) {
                Logger.i(tag, "[requestNewUserTab] str = $str YoungerModeUtil.isYoungerMode() = ${YoungerModeUtil.isYoungerModeOn()}",true)
                // An empty reply and younger mode both count as nothing to show, even when the
                // request itself succeeded.
                if (TextUtils.isEmpty(str) || YoungerModeUtil.isYoungerModeOn()) {
                    result.postValue(false)
                    newUserTabShown = false
                } else {
                    val type = object : TypeToken<NetResult<NewUserTabResponse>>() {}.type
                    var bean: NetResult<NewUserTabResponse>? = null
                    try {
                        bean = Gson().fromJson<NetResult<NewUserTabResponse>>(str, type)
                        // newUserTab is written before the code and showV201 checks below, so it
                        // can hold data even when the result is false; if parsing throws, it keeps
                        // its previous value.
                        newUserTab = bean.data
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    // The tab counts as shown only when parsing worked, code is 0 and data has a
                    // non-null showV201; for example, code 0 with showV201 missing posts false.
                    if (bean == null || bean.code != 0 || bean.data?.showV201 == null) {
                        newUserTabShown = false
                        result.postValue(false)
                    } else {
                        newUserTabShown = true
                        result.postValue(true)
                    }
                }
            }
        }).apply { setUrl(ServerUrl.NewUserExclusivePage.newTabUrl) }.also { ReaderTaskHandler.getInstance().addTask(it) }
        return result
    }
}
