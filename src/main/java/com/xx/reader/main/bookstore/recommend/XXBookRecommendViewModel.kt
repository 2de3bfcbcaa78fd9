/*
 * Fetches one page of recommended column books for a tab, a tag list and a sort type and hands the
 * result back as LiveData. Each call makes a fresh LiveData and a fresh network task, so callers
 * should observe the object returned by that call. The task is queued on the shared task handler,
 * and its listener posts either the parsed response or a failure value.
 */
package com.xx.reader.main.bookstore.recommend

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.xx.reader.api.bean.NetResult
import com.xx.reader.main.bookstore.bean.XXRecommendBook
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolTask
import com.ixlefen.component.task.ReaderTaskHandler

import kotlinx.coroutines.launch

class XXBookRecommendViewModel(application: Application) :
    AndroidViewModel(application) {


    fun getColumnBook(
        tabFilter: Int,
        tagFilter: List<Int>,
        sortType: Int
    ): LiveData<NetResult<XXRecommendBook>> {
        val result = MutableLiveData<NetResult<XXRecommendBook>>()

        viewModelScope.launch {

            val task = GetColumnBookTask(
                "good_book_recommend",
                tabFilter,
                tagFilter,
                sortType,
                object : ReaderJSONNetTaskListener {
                    // A connection error is turned into NetResult.fail(), so an observer still
                    // receives a value.
                    override fun onConnectionError(task: ReaderProtocolTask?, e: Exception?) {
                        result.postValue(NetResult.fail<XXRecommendBook>())
                    }

                    override fun onConnectionRecieveData(
                        task: ReaderProtocolTask?,
                        response: String,
                        totalSize: Long
                    ) {
                        try {
                            // The TypeToken keeps the generic argument, so Gson builds
                            // XXRecommendBook inside NetResult instead of a raw map.
                            val type = object : TypeToken<NetResult<XXRecommendBook>>() {}.type
                            val bean: NetResult<XXRecommendBook>? =
                                Gson().fromJson(response, type)
                            // postValue can be called from any thread; the parsed bean is declared
                            // nullable and is posted as it is.
                            result.postValue(bean)
                        } catch (e: Exception) {
                            e.printStackTrace()
                            // Any exception while parsing also becomes a failure result.
                            result.postValue(
                                NetResult.fail<XXRecommendBook>()
                            )
                        }

                    }

                })

            // The coroutine only enqueues the task; the response arrives later through the
            // listener.
            ReaderTaskHandler.getInstance().addTask(task)
        }
        return result
    }
}
