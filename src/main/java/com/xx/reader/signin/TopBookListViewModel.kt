/*
 * Fetches a top book list by id: each call builds a GetTopBookListTask, queues it on the shared
 * ReaderTaskHandler and returns a fresh LiveData that the task's callbacks fill. A connection
 * error posts null and received JSON is parsed with Gson into a TopBookListResponse. Observers
 * must handle a null value.
 */
package com.xx.reader.signin

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.google.gson.Gson
import com.xx.reader.bookshelf.model.TopBookListResponse
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolTask
import com.ixlefen.component.task.ReaderTaskHandler

class TopBookListViewModel : ViewModel() {
    fun requestTopBookList(bookListId: Long): LiveData<TopBookListResponse> {
        // Each call returns its own LiveData; the ViewModel keeps no reference, so repeated calls
        // start separate requests.
        val livedata = MutableLiveData<TopBookListResponse>()
        val task = GetTopBookListTask(bookListId, object : ReaderJSONNetTaskListener {

            override fun onConnectionError(readerProtocolTask: ReaderProtocolTask?, exc: Exception?) {
                // postValue is used because network callbacks may arrive off the main thread.
                livedata.postValue(null)
            }

            override fun onConnectionRecieveData(readerProtocolTask: ReaderProtocolTask?, json: String?, i: Long) {
                val gson = Gson()
                // Gson returns null for a null json string, so observers can also get null here.
                val response = gson.fromJson(
                    json, TopBookListResponse::class.java
                )
                livedata.postValue(response)
            }
        })
        // The task is queued after the listener is attached, so the caller gets the LiveData
        // before any result is posted.
        ReaderTaskHandler.getInstance().addTask(task)
        return livedata
    }
}
