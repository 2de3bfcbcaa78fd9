/*
 * Fetches a top book list by id through GetTopBookListTask on ReaderTaskHandler and returns a new
 * LiveData at once, which later receives the Gson-parsed response, or null on connection error.
 */
package com.xx.reader.bookshelf.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.google.gson.Gson
import com.xx.reader.bookshelf.model.TopBookListResponse
import com.xx.reader.bookshelf.task.GetTopBookListTask
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolTask
import com.ixlefen.component.task.ReaderTaskHandler

class TopBookListViewModel : ViewModel() {
    fun requestTopBookList(id: Long): LiveData<TopBookListResponse?> {
        // Each call makes its own LiveData, so repeated requests do not share results.
        val liveData = MutableLiveData<TopBookListResponse?>()
        val task = GetTopBookListTask(id,object :ReaderJSONNetTaskListener{
            override fun onConnectionError(p0: ReaderProtocolTask?, p1: Exception?) {
                liveData.postValue(null)
            }

            override fun onConnectionRecieveData(p0: ReaderProtocolTask?, p1: String?, p2: Long) {
                val topBookListResponse = Gson().fromJson(p1,TopBookListResponse::class.java)
                // postValue lets the network callback thread hand the result to main-thread
                // observers.
                liveData.postValue(topBookListResponse)
            }

        })
        ReaderTaskHandler.getInstance().addTask(task)
        return liveData
    }
}
