/*
 * Backs the group-chat creation screen with two network calls whose outcomes are posted to
 * LiveData. createGroup queues a create task for a given request, and loadRecentChat queues a JSON
 * task against the recent-chat list URL. Both go through the shared task handler and report back
 * through listener callbacks. Each callback normalises its outcome, so observers see either a
 * parsed result with code 0 or an error with code -1.
 */
package com.xx.reader.virtualcharacter.ui.group

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.qq.reader.common.Init
import com.xx.reader.api.bean.NetResult
import com.xx.reader.virtualcharacter.R
import com.xx.reader.virtualcharacter.net.GroupCreateTask
import com.xx.reader.virtualcharacter.net.VCServerUrl
import com.xx.reader.virtualcharacter.ui.data.GroupCreateReq
import com.xx.reader.virtualcharacter.ui.data.GroupCreateResponse
import com.xx.reader.virtualcharacter.ui.data.RecentChat
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolTask
import com.ixlefen.component.task.ReaderTaskHandler

class GroupChatCreateViewModel(application: Application) : AndroidViewModel(application) {
    private val tag = GroupChatCreateViewModel::class.java.simpleName

    /**
     * Receives the outcome of loadRecentChat; postValue is used because the listener callbacks may
     * run off the main thread.
     */
    val recentChatResult = MutableLiveData<NetResult<RecentChat>>()

    /**
     * Receives the outcome of createGroup, either a parsed success or an error with code -1.
     */
    val createGroupResult = MutableLiveData<NetResult<GroupCreateResponse>>()


    fun createGroup(groupCreateReq: GroupCreateReq) {
        GroupCreateTask(groupCreateReq, object : ReaderJSONNetTaskListener {
            override fun onConnectionError(readerProtocolTask: ReaderProtocolTask?, e: Exception?) {
                createGroupResult.postValue(
                    NetResult.error(
                        -1,
                        Init.application.getString(R.string.net_error_toast)
                    )
                )
            }

            override fun onConnectionRecieveData(
                readerProtocolTask: ReaderProtocolTask?,
                jsonString: String?,
                errorCode: Long
            ) {
                var result: NetResult<GroupCreateResponse>? = null
                // The anonymous TypeToken keeps the generic argument, so Gson builds the nested
                // GroupCreateResponse instead of a raw map.
                val type = object : TypeToken<NetResult<GroupCreateResponse>>() {}.type
                try {
                    result = Gson().fromJson<NetResult<GroupCreateResponse>>(jsonString, type)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                // Any non-zero server code becomes an error with code -1 that keeps the server's
                // message when present, e.g. code 3 with msg "x" posts error(-1, "x"); a null
                // result falls back to the network-error string.
                if (result == null || 0 != result.code) {
                    val msg = result?.msg ?: Init.application.getString(R.string.net_error_toast)
                    result = NetResult.error(-1, msg)
                }
                createGroupResult.postValue(result!!)
            }
        }).run {
            ReaderTaskHandler.getInstance().addTask(this)
        }
    }

    fun loadRecentChat() {
        ReaderProtocolJSONTask(object : ReaderJSONNetTaskListener{
            override fun onConnectionError(
                readerProtocolTask: ReaderProtocolTask?,
                e: Exception?
            ) {
                recentChatResult.postValue(NetResult.error(
                    -1, Init.application.getString(R.string.net_error_toast)
                ))
            }

            override fun onConnectionRecieveData(
                readerProtocolTask: ReaderProtocolTask?,
                jsonString: String?,
                errorCode: Long
            ) {
                var result: NetResult<RecentChat>? = null
                val type = object : TypeToken<NetResult<RecentChat>>() {}.type
                try {
                    result = Gson().fromJson<NetResult<RecentChat>>(jsonString, type)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                if(result == null || 0 != result.code){
                    val msg = result?.msg ?: Init.application.getString(R.string.net_error_toast)
                    result = NetResult.error(-1, msg)
                }
                recentChatResult.postValue(result!!)
            }
        }).run {
            // The URL must be set before the task is queued; the query adds onlySingle=1 to the
            // recent-chat list address.
            url = VCServerUrl.Discovery.chatListUrl+"?onlySingle=1"
            ReaderTaskHandler.getInstance().addTask(this)
        }

    }

}
