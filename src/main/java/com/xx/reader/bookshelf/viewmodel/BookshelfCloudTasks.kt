/*
 * Runs bookshelf cloud requests on ReaderTaskHandler and hands each result back through a fresh
 * LiveData, returned before the request finishes. Each method builds a task with a listener,
 * queues it and returns the LiveData; the listener posts once, on either data or connection error.
 * Callers must observe the returned LiveData to get the result.
 */
package com.xx.reader.bookshelf.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.google.gson.Gson
import com.qq.reader.component.logger.Logger
import com.xx.reader.bookshelf.data.BookDetailResponse
import com.xx.reader.bookshelf.model.BookShelfNode
import com.xx.reader.bookshelf.task.BookshelfDetailTask
import com.xx.reader.bookshelf.task.DeleteBookshelfTask
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolTask
import com.ixlefen.component.task.ReaderTaskHandler
import org.json.JSONObject

object BookshelfCloudTasks {

    fun deleteCloudBooks(bookList: List<BookShelfNode>): LiveData<Boolean> {
        Logger.i("BookshelfCloudTasks","deleteCloudBooks",true)
        // Returned at once and empty until the listener posts, so observers see only the later
        // result.
        val liveData = MutableLiveData<Boolean>()
        val task = DeleteBookshelfTask(
            bookList,
            object : ReaderJSONNetTaskListener {
                override fun onConnectionError(p0: ReaderProtocolTask?, p1: Exception?) {
                    Logger.i("BookshelfCloudTasks","deleteCloudBooks response "+p1,true)
                    // A connection failure reports false, the same as a non-zero code.
                    liveData.postValue(false)
                }

                override fun onConnectionRecieveData(
                    p0: ReaderProtocolTask?,
                    response: String,
                    p2: Long
                ) {
                    Logger.i("BookshelfCloudTasks","deleteCloudBooks response "+response,true)
                    // A body that is not a JSON object makes this constructor throw JSONException
                    // inside the callback, so nothing is posted.
                    val jsonO = JSONObject(response)
                    // optInt yields 0 when "code" is absent, so a body without it counts as
                    // success.
                    val code = jsonO.optInt("code")
                    if (code == 0) {
                        liveData.postValue(true)
                    } else {
                        liveData.postValue(false)
                    }

                }
            })
        ReaderTaskHandler.getInstance().addTask(task)
        return liveData
    }

    fun requestBookDetail(bookId: Long): LiveData<BookDetailResponse?>{
        val liveData = MutableLiveData<BookDetailResponse?>()
        val task = BookshelfDetailTask(bookId,object :ReaderJSONNetTaskListener{
            override fun onConnectionRecieveData(p0: ReaderProtocolTask?, p1: String?, p2: Long) {
                Logger.i("BookshelfCloudTasks", "requestBookDetail response = $p1", true)
                // Gson maps the raw body onto BookDetailResponse; a null body gives null, which
                // looks the same as an error.
                val response = Gson().fromJson(p1,BookDetailResponse::class.java)
                liveData.postValue(response)
            }

            override fun onConnectionError(p0: ReaderProtocolTask?, p1: Exception?) {
                liveData.postValue(null)
            }

        })
        ReaderTaskHandler.getInstance().addTask(task)
        return liveData
    }
}
