/*
 * Issues two independent network queries for the virtual-character home screen, each returning its
 * own LiveData. A call creates a new MutableLiveData, builds a ReaderProtocolJSONTask whose
 * listener parses the JSON with Gson, sets the URL and queues the task on ReaderTaskHandler. The
 * LiveData is returned at once and filled later from the callback. No state is kept between calls,
 * so each call starts a fresh request with its own result holder.
 */
package com.xx.reader.virtualcharacter.ui

import android.text.TextUtils
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.qq.reader.common.Init
import com.xx.reader.api.bean.NetResult
import com.xx.reader.virtualcharacter.R
import com.xx.reader.virtualcharacter.net.VCServerUrl
import com.xx.reader.virtualcharacter.ui.data.CreateCharacterLimitBean
import com.xx.reader.virtualcharacter.ui.data.MyCreatedResponse
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolTask
import com.ixlefen.component.task.ReaderTaskHandler

class VCMainViewModel : ViewModel() {

    /**
     * Every failure reaches the caller as code -1. An empty body or a connection error uses the
     * network-error text, while a non-zero server code keeps the server's msg; for example, code 5
     * with a null msg becomes -1 with the network-error text.
     */
    fun checkCharacterLimit(): LiveData<NetResult<CreateCharacterLimitBean>> {
        val data = MutableLiveData<NetResult<CreateCharacterLimitBean>>()
        val task = ReaderProtocolJSONTask(object : ReaderJSONNetTaskListener {
            override fun onConnectionError(task: ReaderProtocolTask?, e: Exception?) {
                // postValue is used because it may be called from a non-main thread, unlike
                // setting the value directly.
                data.postValue(NetResult.failure(-1, Init.application.getString(R.string.net_error_toast)))
            }

            override fun onConnectionRecieveData(reps: ReaderProtocolTask?, json: String?, errorCode: Long) {
                if (TextUtils.isEmpty(json)) {
                    data.postValue(NetResult.failure(-1, Init.application.getString(R.string.net_error_toast)))
                    return
                }
                // An anonymous TypeToken subclass keeps the generic argument, which Gson needs to
                // build NetResult<CreateCharacterLimitBean>.
                val type = object : TypeToken<NetResult<CreateCharacterLimitBean>>() {}.type
                var result: NetResult<CreateCharacterLimitBean> = Gson().fromJson(json, type)
                if (result.code != 0) {
                    data.postValue(NetResult.failure(-1, result.msg ?: Init.application.getString(R.string.net_error_toast)))
                } else {
                    data.postValue(result)
                }
            }
        })
        task.setUrl(VCServerUrl.CharacterHome.createCharacterLimitUrl)
        ReaderTaskHandler.getInstance().addTask(task)
        return data
    }

    /**
     * Unlike checkCharacterLimit, a non-zero server code is passed on unchanged, and connection
     * errors and null parses use defaultFailure.
     */
    fun queryMyData(): LiveData<NetResult<MyCreatedResponse.Data>> {
        val data = MutableLiveData<NetResult<MyCreatedResponse.Data>>()
        val task = ReaderProtocolJSONTask(object : ReaderJSONNetTaskListener {
            override fun onConnectionError(task: ReaderProtocolTask?, e: Exception?) {
                data.postValue(NetResult.defaultFailure())
            }

            override fun onConnectionRecieveData(reps: ReaderProtocolTask?, json: String?, errorCode: Long) {
                if (TextUtils.isEmpty(json)) {
                    data.postValue(NetResult.failure(-1, Init.application.getString(R.string.net_error_toast)))
                    return
                }
                val type = object : TypeToken<NetResult<MyCreatedResponse.Data>>() {}.type
                var result: NetResult<MyCreatedResponse.Data>? = Gson().fromJson(json, type)
                // Gson can return null for a body that is literally "null", and that case becomes
                // defaultFailure.
                if (result == null) {
                    data.postValue(NetResult.defaultFailure())
                } else {
                    data.postValue(result)
                }
            }
        })
        task.setUrl(VCServerUrl.Discovery.mineUrl)
        ReaderTaskHandler.getInstance().addTask(task)
        return data
    }
}
