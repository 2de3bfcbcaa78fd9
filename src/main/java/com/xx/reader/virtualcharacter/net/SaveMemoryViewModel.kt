/*
 * Sends an UploadMemoryBean to the server through a SaveMemoryTask queued on the shared
 * ReaderTaskHandler, and returns a LiveData that later receives one NetResult. The listener below
 * is the only thing that writes to that LiveData. A connection error, an empty body, a null parse
 * or a nonzero code each post an error with code -1. Only a parsed result whose code is 0 is
 * passed through unchanged.
 */
package com.xx.reader.virtualcharacter.net

import android.app.Application
import android.text.TextUtils
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.xx.reader.api.bean.NetResult
import com.xx.reader.virtualcharacter.bean.UploadMemoryBean
import com.xx.reader.virtualcharacter.ui.data.SaveMemoryReps
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolTask
import com.ixlefen.component.task.ReaderTaskHandler

class SaveMemoryViewModel(application: Application) : AndroidViewModel(application){

    /**
     * Each call makes a fresh LiveData, so a caller observes only its own request and nothing is
     * cached between calls.
     */
    fun saveMemory(uploadMemoryBean:UploadMemoryBean):LiveData<NetResult<SaveMemoryReps>> {
        val result = MutableLiveData<NetResult<SaveMemoryReps>>()
        val task = SaveMemoryTask(uploadMemoryBean, object :ReaderJSONNetTaskListener{
            override fun onConnectionError(task: ReaderProtocolTask?, e: Exception?) {
                result.postValue(NetResult.error(-1,"网络异常，请稍后再试"))
            }

            override fun onConnectionRecieveData(
                task: ReaderProtocolTask?,
                str: String,
                i: Long
            ) {
                // An empty body cannot be parsed, so it is reported with the fixed error message
                // before Gson is reached.
                if(TextUtils.isEmpty(str)) {
                    result.postValue(NetResult.error(-1,"网络异常，请稍后再试"))
                    return
                }

                var res: NetResult<SaveMemoryReps>? = NetResult()
                // The anonymous TypeToken subclass keeps the generic argument, so data is
                // deserialized as SaveMemoryReps rather than as a generic map.
                res = Gson().fromJson(str, object : TypeToken<NetResult<SaveMemoryReps>>() {}.type)

                if(res!=null) {
                    // Code 0 counts as success; any other code becomes an error carrying the
                    // server's msg, or the fixed message when msg is null.
                    if(res.code == 0) {
                        result.postValue(res)
                    } else {
                        result.postValue(NetResult.error(-1,res?.msg?:"网络异常，请稍后再试"))
                    }
                } else {
                    result.postValue(NetResult.error(-1,"网络异常，请稍后再试"))
                }
            }

        })
        // Queuing starts the request asynchronously; result is returned at once and stays empty
        // until a callback posts to it.
        ReaderTaskHandler.getInstance().addTask(task)
        return result
    }



}
