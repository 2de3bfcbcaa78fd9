/*
 * Requests a book's coupon list for a scene, chapter ids and a maximum count through a queued
 * network task, and exposes the outcome as LiveData. Each call creates its own LiveData and task,
 * so callers must observe the instance that call returns. Every failure path posts the same error
 * result with code -1 and one fixed message.
 */
package com.xx.reader.chapter

import android.app.Application
import android.text.TextUtils
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.xx.reader.api.bean.CouponListModel
import com.xx.reader.api.bean.NetResult
import com.xx.reader.chapter.task.GetCouponListTask
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolTask
import com.ixlefen.component.task.ReaderTaskHandler

class CouponListViewModel(application: Application) : AndroidViewModel(application){

    fun queryCouponList(cbid: String, scene: Int, ccidList: List<Long>?,  maxCount: Int): LiveData<NetResult<CouponListModel>> {
        val liveData = MutableLiveData<NetResult<CouponListModel>>()

        val task = GetCouponListTask(cbid, scene, ccidList, maxCount, object: ReaderJSONNetTaskListener{
            override fun onConnectionError(
                task: ReaderProtocolTask?,
                e: java.lang.Exception?
            ) {
                // postValue lets the listener deliver from whatever thread the task handler runs
                // it on.
                liveData.postValue(NetResult.error(-1, "网络异常，请稍后再试"))
            }

            override fun onConnectionRecieveData(
                task: ReaderProtocolTask?,
                response: String,
                time: Long
            ) {
                if (TextUtils.isEmpty(response)) {
                    liveData.postValue(NetResult.error(-1, "网络异常，请稍后再试"))
                    return
                }
                // The TypeToken keeps the generic type, so Gson can fill the CouponListModel
                // payload inside NetResult.
                val listType = object : TypeToken<NetResult<CouponListModel>>() {}.type
                var data: NetResult<CouponListModel>? = null
                try {
                    data = Gson().fromJson(response, listType)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                // A parse failure leaves data null. That case and a non-zero server code are both
                // reported exactly like a connection error.
                if (data == null || data.code != 0) {
                    liveData.postValue(NetResult.error(-1, "网络异常，请稍后再试"))
                } else {
                    liveData.postValue(data)
                }
            }})
        ReaderTaskHandler.getInstance().addTask(task)
        return liveData
    }
}
