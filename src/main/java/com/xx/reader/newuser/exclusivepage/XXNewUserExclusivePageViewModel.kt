/*
 * Supplies the data for the new-user exclusive page. loadLiveData streams the page sections
 * through Zebra, loadBooks streams the book list from a separate welfare URL, and buyBook sends a
 * purchase request as a background task. The LiveData from the first loadBooks call is kept as
 * bookLiveData, and later loads feed their values into it, so observers of getBookLiveData keep a
 * single source.
 */
package com.xx.reader.newuser.exclusivepage

import android.os.Bundle

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.qq.reader.pageframe.BasePageFrameViewModel
import com.qq.reader.pageframe.define.LoadSignal
import com.xx.reader.api.bean.NetResult
import com.xx.reader.appconfig.ServerUrl
import com.xx.reader.newuser.exclusivepage.bean.XXNewUserExclusivePageBean
import com.xx.reader.newuser.exclusivepage.bean.XXNewUserExclusivePageBookBean
import com.xx.reader.newuser.exclusivepage.itembuilder.XXNewUserExclusivePageBookItemBuilder
import com.xx.reader.newuser.exclusivepage.itembuilder.XXNewUserExclusivePageItemBuilder
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolTask
import com.ixlefen.component.task.ReaderTaskHandler
import com.ixlefen.reader.zebra.BaseViewBindItem
import com.ixlefen.reader.zebra.Zebra
import com.ixlefen.reader.zebra.ZebraLiveData
import com.ixlefen.reader.zebra.loader.ObserverEntity

import java.io.Serializable

class XXNewUserExclusivePageViewModel : BasePageFrameViewModel() {
    /**
     * Set by the first loadBooks call and never cleared here; later loads forward their values
     * into it.
     */
    private var bookLiveData: ZebraLiveData? = null
    private val itemLiveData: MutableLiveData<BaseViewBindItem<*, out RecyclerView.ViewHolder>> =
        MutableLiveData()

    val pageLiveData = MutableLiveData<Int>()

    private val loadingLiveData = MutableLiveData<Boolean>()

    /**
     * The cache id function always returns 0, so every page response gets the same id.
     */
    override fun loadLiveData(params: Bundle): ZebraLiveData {
        return Zebra.with(XXNewUserExclusivePageBean::class.java)
            .url(ServerUrl.NewUserExclusivePage.newIndexUrl)
            .itemBuilder(XXNewUserExclusivePageItemBuilder(this))
            .cache(1) {
                getPageItemId(it)
            }
            .load(LoadSignal.getSignal(params))
    }

    fun buyBook(
        cbid: String?,
        payType: String?,
        price: String?
    ): LiveData<NetResult<BuyResult>> {
        // Returned at once and filled in later; postValue is used because the task callbacks may
        // arrive off the main thread.
        val liveData = MutableLiveData<NetResult<BuyResult>>()
        ReaderProtocolJSONTask(object : ReaderJSONNetTaskListener {
            override fun onConnectionRecieveData(
                task: ReaderProtocolTask?,
                json: String?,
                time: Long
            ) {
                // The TypeToken keeps the generic type, so Gson can build NetResult<BuyResult> and
                // not a raw map.
                val type = object : TypeToken<NetResult<BuyResult?>?>() {}.type
                val netResult: NetResult<BuyResult>? = Gson().fromJson(json, type)
                // A null or empty body parses to null and is reported as NetResult.failure(), the
                // same as a connection error.
                netResult?.let { liveData.postValue(it) } ?: liveData.postValue(NetResult.failure())
            }

            override fun onConnectionError(task: ReaderProtocolTask?, e: java.lang.Exception?) {
                liveData.postValue(NetResult.failure())
            }
        }).apply {
            // Arguments go into the query string as they are; for example, cbid=123, payType=1 and
            // price=50 give ?cbid=123&payType=1&price=50, and a null argument is sent as the text
            // null.
            setUrl("${ServerUrl.NewUserExclusivePage.buyBookUrl}?cbid=$cbid&payType=$payType&price=$price")
            // The task is queued on the shared handler, and the result reaches callers only
            // through the returned LiveData.
            ReaderTaskHandler.getInstance().addTask(this)
        }
        return liveData
    }

    data class BuyResult(
        var text: String?
    ) : Serializable

    private fun postEntity(
        zebraLiveData: ZebraLiveData,
        observerEntity: ObserverEntity<*>
    ) {
        zebraLiveData.setValue(observerEntity)
    }

    fun getBookLiveData(): ZebraLiveData? {
        return bookLiveData
    }

    fun loadBooks(owner: LifecycleOwner, params: Bundle): ZebraLiveData {
        val liveData: ZebraLiveData =
            Zebra.with(XXNewUserExclusivePageBookBean::class.java)
                .itemBuilder(XXNewUserExclusivePageBookItemBuilder(this))
                .url(ServerUrl.NewUserExclusivePage.welfareIndexUrl)
                .cache(1) {
                    getBookItemId(it)
                }
                .load(LoadSignal.getSignal(params))
        // On the first call the new LiveData becomes bookLiveData; on later calls each result is
        // copied into bookLiveData through an observer tied to owner, so views bound to the first
        // LiveData see every reload.
        if (bookLiveData != null) {
            liveData.observe(owner, Observer {
                // The return@Observer drops a value if bookLiveData is null at delivery; nothing
                // here sets it back to null.
                postEntity(bookLiveData ?: return@Observer, it)
            })
        } else {
            bookLiveData = liveData
        }
        return liveData
    }

    /**
     * Always 0 whatever the bean, so every book response gets the same cache id.
     */
    private fun getBookItemId(it: XXNewUserExclusivePageBookBean): Long {
        return 0
    }

    private fun getPageItemId(it: XXNewUserExclusivePageBean): Long {
        return 0
    }

    fun getLoadingLiveData(): MutableLiveData<Boolean> {
        return loadingLiveData
    }
}
