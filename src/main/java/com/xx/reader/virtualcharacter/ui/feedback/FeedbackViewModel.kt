/*
 * Sends two network requests through ReaderTaskHandler and returns a new MutableLiveData at once
 * for each call, so calls share no result state. Each request has its own listener that parses the
 * JSON body with Gson into NetResult<MsgFeedbackResult>. A connection error, an unparsable body or
 * a non-zero code is posted as a NetResult with code -1, carrying the server's msg when present
 * and the network-error string otherwise. Results go through postValue, which may be called from
 * any thread. Callers must observe the returned LiveData to see the outcome.
 */
package com.xx.reader.virtualcharacter.ui.feedback

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.tencent.qcloud.tuikit.tuichat.R
import com.xx.reader.common.NetResult
import com.xx.reader.virtualcharacter.net.AIMsgFeedbackTask
import com.xx.reader.virtualcharacter.net.VCServerUrl
import com.xx.reader.virtualcharacter.ui.data.MsgFeedbackReq
import com.xx.reader.virtualcharacter.ui.data.MsgFeedbackResult
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolTask
import com.ixlefen.component.task.ReaderTaskHandler
import com.ixlefen.component.task.ordinal.ReaderNetTask

class FeedbackViewModel(app: Application) : AndroidViewModel(app) {

    /**
     * Kept so the listeners can read the network-error string resource.
     */
    val app: Application

    init {
        this.app = app
    }

    /**
     * Sends req through AIMsgFeedbackTask. A response with code 0 is posted unchanged.
     */
    fun postFeedback(req: MsgFeedbackReq): MutableLiveData<NetResult<MsgFeedbackResult>> {
        val liveData = MutableLiveData<NetResult<MsgFeedbackResult>>()
        val task = AIMsgFeedbackTask(
            req,
            object : ReaderJSONNetTaskListener {
                override fun onConnectionError(errorType: ReaderProtocolTask?, ex: Exception?) {
                    liveData.postValue(NetResult.create<MsgFeedbackResult>(-1,
                        app.getString(R.string.net_error_toast)
                    ))
                }

                override fun onConnectionRecieveData(
                    p0: ReaderProtocolTask?,
                    content: String?,
                    p2: Long
                ) {
                    // The TypeToken keeps the full generic type, so Gson builds data as
                    // MsgFeedbackResult.
                    val type = object : TypeToken<NetResult<MsgFeedbackResult>>() {}.type
                    var response:NetResult<MsgFeedbackResult>? = null
                    // If parsing throws, response stays null. A null body also makes Gson return
                    // null.
                    try {
                        response = Gson().fromJson(content, type)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    // A null response gives a null code, which is not 0, so it takes this path
                    // with the network-error message. Code 5 with msg "m" posts -1 and "m".
                    if (response?.code != 0) {
                        liveData.postValue(NetResult.create<MsgFeedbackResult>(-1, response?.msg ?: app.getString(R.string.net_error_toast)))
                        return
                    }
                    liveData.postValue(response)
                }
            })
        ReaderTaskHandler.getInstance().addTask(task)
        return liveData
    }

    /**
     * Fetches the dislike reasons with a plain JSON task whose URL is set before it is queued.
     */
    fun queryDislikeReasonList(): MutableLiveData<NetResult<MsgFeedbackResult>> {
        val liveData = MutableLiveData<NetResult<MsgFeedbackResult>>()
        val task: ReaderNetTask = ReaderProtocolJSONTask(
            object : ReaderJSONNetTaskListener {
                override fun onConnectionError(errorType: ReaderProtocolTask?, ex: Exception?) {
                    liveData.postValue(NetResult.create<MsgFeedbackResult>(-1,
                        app.getString(R.string.net_error_toast)
                    ))
                }

                override fun onConnectionRecieveData(
                    p0: ReaderProtocolTask?,
                    content: String?,
                    p2: Long
                ) {
                    val type = object : TypeToken<NetResult<MsgFeedbackResult>>() {}.type
                    var response:NetResult<MsgFeedbackResult>? = null
                    try {
                        response = Gson().fromJson(content, type)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                    if(response?.code != 0) {
                        liveData.postValue(NetResult.create<MsgFeedbackResult>(-1,response?.msg ?: app.getString(R.string.net_error_toast)))
                    } else {
                        // In this branch response is known to be non-null, because a null code
                        // would have failed the check above. A missing or empty disLikeReasonList
                        // counts as a failure even with code 0, so observers get success only when
                        // there is at least one reason.
                        if (!response.data?.disLikeReasonList.isNullOrEmpty()) {
                            liveData.postValue(response)
                        } else {
                            liveData.postValue(NetResult.create<MsgFeedbackResult>(-1,response.msg ?: app.getString(R.string.net_error_toast)))
                        }
                    }
                }
            })
        // The URL must be set before the task is queued.
        task.setUrl(VCServerUrl.dislikeReasonListUrl)
        ReaderTaskHandler.getInstance().addTask(task)
        return liveData
    }

}
