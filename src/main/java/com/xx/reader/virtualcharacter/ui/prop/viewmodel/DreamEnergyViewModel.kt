/*
 * Issues network requests for dream-energy lists, goods details and prop purchases. Each call
 * returns a fresh LiveData that the caller observes for one NetResult. Every method builds a task
 * with a listener, queues it on the shared ReaderTaskHandler and returns at once. The listener
 * later posts either the parsed response or NetResult.error() on a connection failure or bad data,
 * using postValue because the callbacks may run off the main thread. The only state kept across
 * calls is redDot, which successful dream-energy fetches refresh.
 */
package com.xx.reader.virtualcharacter.ui.prop.viewmodel

import android.app.Application
import android.text.TextUtils
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.qq.reader.component.logger.Logger
import com.xx.reader.api.bean.NetResult
import com.xx.reader.virtualcharacter.net.PropPurchaseTask
import com.xx.reader.virtualcharacter.net.VCServerUrl
import com.xx.reader.virtualcharacter.ui.prop.fragment.PurchasePropSheet
import com.xx.reader.virtualcharacter.ui.prop.model.DreamEnergy
import com.xx.reader.virtualcharacter.ui.prop.model.GoodDetailModel
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolTask
import com.ixlefen.component.task.ReaderTaskHandler

class DreamEnergyViewModel(application: Application): AndroidViewModel(application) {
    companion object{
        /**
         * Fixed page size sent with every dream-energy request, so callers page only through
         * pageNum.
         */
        private val pageSize = 200
    }

    val pendingState = MutableLiveData<Boolean>()
    /**
     * Updated only by fetchDreamEnergy when the response reports success; it receives null if that
     * successful response carries no data.
     */
    val redDot = MutableLiveData<Boolean>()
    /**
     * Returns a new LiveData on each call, so repeated calls never share results; useProps
     * switches the endpoint while the query parameters stay the same.
     */
    fun fetchDreamEnergy(queryType: Int, pageNum: Int, useProps: Boolean = false): LiveData<NetResult<DreamEnergy>> {
        val result = MutableLiveData<NetResult<DreamEnergy>>()
        val task = ReaderProtocolJSONTask(object : ReaderJSONNetTaskListener {
            override fun onConnectionError(protocolTask: ReaderProtocolTask?, e: Exception?) {
                Logger.e("DreamEnergyViewModel", "initData onConnectionError. ${e?.message}", true)
                result.postValue(NetResult.error())
            }
            override fun onConnectionRecieveData(protocolTask: ReaderProtocolTask?, json: String?, time: Long) {
                try {
                    // The anonymous TypeToken subclass keeps the generic argument, so Gson builds
                    // a DreamEnergy inside the NetResult rather than a raw map.
                    val type = object : TypeToken<NetResult<DreamEnergy>>() {}.type
                    val netResult: NetResult<DreamEnergy> = Gson().fromJson(json, type)
                    if (netResult.isSuccess) {
                        redDot.postValue(netResult.data?.redDot)
                    }
                    result.postValue(netResult)
                } catch (e: Exception) {
                    e.printStackTrace()
                    result.postValue(NetResult.error())
                }
            }
        })
        // For example, useProps false, queryType 1 and pageNum 2 give dreamEnergiesUrl followed by
        // ?queryType=1&pageSize=200&pageNum=2.
        task.url = "${if (useProps) VCServerUrl.propsUrl else VCServerUrl.dreamEnergiesUrl}?queryType=$queryType&pageSize=$pageSize&pageNum=$pageNum"
        Logger.i("DreamEnergyViewModel", "[dreamEnergy] url = ${task.url}", true)
        ReaderTaskHandler.getInstance().addTask(task)
        return result
    }

    fun getGoodsDetail(spuId: String): LiveData<NetResult<GoodDetailModel>> {
        val result = MutableLiveData<NetResult<GoodDetailModel>>()
        val task = ReaderProtocolJSONTask(object : ReaderJSONNetTaskListener {
            override fun onConnectionError(protocolTask: ReaderProtocolTask?, e: Exception?) {
                Logger.e("DreamEnergyViewModel", "initData onConnectionError. ${e?.message}", true)
                result.postValue(NetResult.error())
            }
            override fun onConnectionRecieveData(protocolTask: ReaderProtocolTask?, json: String?, time: Long) {
                try {
                    val type = object : TypeToken<NetResult<GoodDetailModel>>() {}.type
                    val goodResult: NetResult<GoodDetailModel> = Gson().fromJson(json, type)
                    result.postValue(goodResult)
                } catch (e: Exception) {
                    e.printStackTrace()
                    result.postValue(NetResult.error())
                }
            }
        })
        task.url = "${VCServerUrl.Store.goodsDetailUrl}?spuId=$spuId"
        Logger.i("DreamEnergyViewModel", "[getGoodsDetail] url = ${task.url}", true)
        ReaderTaskHandler.getInstance().addTask(task)
        return result
    }

    /**
     * Unlike the other two methods, the request URL and parameters are set inside
     * PropPurchaseTask; this method only wires the listener and queues the task.
     */
    fun purchaseProp(propId: Long, count: Int,  payType: Int): LiveData<NetResult<PurchasePropSheet.PurchaseGoodResult>>{
        val result = MutableLiveData<NetResult<PurchasePropSheet.PurchaseGoodResult>>()
        val task = PropPurchaseTask(propId, count, payType, object :ReaderJSONNetTaskListener{
            override fun onConnectionError(time: ReaderProtocolTask?, e: Exception?) {
                result.postValue(NetResult.error())
            }
            override fun onConnectionRecieveData(task: ReaderProtocolTask?, text: String, time: Long) {
                // An empty body is reported as an error before Gson is called.
                if(TextUtils.isEmpty(text)){
                    result.postValue(NetResult.error())
                    return
                }
                val dataType = object : TypeToken<NetResult<PurchasePropSheet.PurchaseGoodResult>>() {}.type
                val data:NetResult<PurchasePropSheet.PurchaseGoodResult>? = Gson().fromJson(text, dataType)
                // Whitespace-only text passes the empty check, but Gson returns null for it, so
                // null is also turned into an error.
                if(data != null){
                    result.postValue(data)
                }else{
                    result.postValue(NetResult.error())
                }
            }
        })
        ReaderTaskHandler.getInstance().addTask(task)
        return result
    }
}
