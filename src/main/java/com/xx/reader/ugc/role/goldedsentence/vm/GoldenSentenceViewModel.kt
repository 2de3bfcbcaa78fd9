/*
 * Fetches golden sentences for a role at a chapter paragraph and hands the result to observers
 * through sentenceLiveData. getGoldenSentence queues a GetGoldenSentenceTask on the shared
 * ReaderTaskHandler, and the task's listener reports back. On success the listener runs parseData,
 * which unwraps the response envelope. Observers get null on a connection error or a non-zero
 * code, and a RootBean otherwise.
 */
package com.xx.reader.ugc.role.goldedsentence.vm

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.google.gson.Gson
import com.qq.reader.component.logger.Logger
import com.xx.reader.ugc.role.goldedsentence.RootBean
import com.xx.reader.ugc.role.goldedsentence.task.GetGoldenSentenceTask
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolTask
import com.ixlefen.component.task.ReaderTaskHandler
import kotlinx.coroutines.launch
import org.json.JSONObject

class GoldenSentenceViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Observers must accept null, since null is the only failure signal this class sends.
     */
    val sentenceLiveData = MutableLiveData<RootBean>()

    /**
     * The task constructor takes these arguments in a different order (ugcId, cbid, ccid,
     * paraIndex, sortType, page, pageSize, roleId), so keep that mapping in mind when adding
     * parameters.
     */
    fun getGoldenSentence(ugcId:String,roleId:String,cbid:String,ccid:String,sortType:Int,paraIndex:Int,page:Int,pageSize:Int) {
        viewModelScope.launch {
            ReaderTaskHandler.getInstance().addTask(
                GetGoldenSentenceTask(ugcId,cbid, ccid, paraIndex,
                    sortType, page, pageSize, roleId, object : ReaderJSONNetTaskListener {
                        override fun onConnectionError(task: ReaderProtocolTask?, exception: Exception?) {
                            Logger.d("GoldenSentenceViewModel","onConnectionError parseData $exception ")
                            // postValue is used rather than setValue because listener callbacks
                            // are not tied to the main thread.
                            sentenceLiveData.postValue(null)
                        }

                        override fun onConnectionRecieveData(
                            task: ReaderProtocolTask?,
                            result: String, updateTime: Long
                        ) {
                            val rootBean = parseData(result)
                            if(rootBean != null)
                            sentenceLiveData.postValue(rootBean)
                            else{
                                sentenceLiveData.postValue(null)
                            }
                        }
                    })
            )
        }
    }

    private fun parseData(result: String): RootBean? {
        val rootBean = JSONObject(result)
        // optInt gives 0 when "code" is absent, so a body such as {"data":{...}} with no code is
        // treated as a success and parsed.
        val code = rootBean.optInt("code")
        // When "data" holds a JSON object, optString returns its JSON text, which Gson then maps
        // onto RootBean.
        val data = rootBean.optString("data")
        Logger.d("GoldenSentenceViewModel","onConnectionRecieveData parseData $code ")
        return if (code == 0) {
            Gson().fromJson(data, RootBean::class.java)
        } else {
            null
        }
    }

}
