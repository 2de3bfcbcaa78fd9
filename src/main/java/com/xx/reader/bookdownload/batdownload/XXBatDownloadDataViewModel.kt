/*
 * Loads a book's chapter list off the main thread, keeps only real chapters that sit outside
 * volumes, splits them into groups of twenty and publishes those groups through LiveData for a
 * batch download screen. Select and unselect calls edit a map of checked chapters keyed by ccid.
 * Each change re-sorts the checked chapters into free ones to download and paid ones to buy, posts
 * totals, and asks the server for an order price. The purchase calls pair the last server price
 * result with the two id sets and pass them to XXChapterBatHandle, whose listener posts toasts.
 * initData must run first, because bookId is set only there and purchases return early without it.
 */
package com.xx.reader.bookdownload.batdownload

import android.app.Application
import android.text.TextUtils
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.qq.reader.component.logger.Logger
import com.xx.reader.api.bean.ChapterInfo
import com.xx.reader.api.bean.OrderCalculateResult
import com.xx.reader.api.listener.CommonCallback
import com.xx.reader.bookdownload.subscribe.XXIChapterPurchaseListener
import com.xx.reader.bookreader.ContentServiceImpl
import com.xx.reader.chapter.ChapterElement
import com.xx.reader.chapter.ChapterGroup
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolTask
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class XXBatDownloadDataViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Set only by initData. It is read as a Long for price and purchase requests, and a
     * non-numeric id gives null there.
     */
    private var bookId: String? = null
    /**
     * The task returned by the latest calculatePrice request.
     */
    private var priceTask: ReaderProtocolJSONTask? = null

    // 数据源,
    private var chapterGroups = ArrayList<ChapterGroup>()
    @Volatile
    var chapterGroupsLiveData = MutableLiveData<ArrayList<ChapterGroup>>()
        private set
    @Volatile
    var secondaryChapterGroupLiveData = MutableLiveData<ArrayList<ChapterGroup>>()
        private set

    /**
     * The first value is 0 for the download-start message and 1 for the finish summary.
     */
    val toastLiveData = MutableLiveData<Pair<Int, String>>()
    val messageLiveData = MutableLiveData<String>()
    val updateProcessLiveData = MutableLiveData<XXChapterUpdateProcessInfo>()

    // 保存选中的章节
    private val checkedChapterMap = ConcurrentHashMap<Long, ChapterElement>()
    //需要直接下载的章节ids
    private val needDownChapterIds = linkedSetOf<Long>()
    //需要购买的章节ids
    val needBuyChapterIds: MutableSet<Long> = linkedSetOf()

    companion object

    /**
     * totalPrice sums each checked chapter's price and actualPrice sums its actualPrice.
     * contain48HChapter is true if any checked chapter has publish48hourChapter, and ccidList
     * holds the checked keys.
     */
    data class OrderInfo(var totalPrice: Int, var actualPrice: Int, var contain48HChapter: Boolean = false, var ccidList: Set<Long> = setOf())

    private val orderInfoLiveData = MutableLiveData<OrderInfo>()

    /**
     * Receives the map's live key view, so observers see later selection changes through the same
     * set.
     */
    val checkedCcidLiveData = MutableLiveData<Set<Long>>()

    /**
     * The last server price result. Purchases read its coupon or disPrice, and
     * calculateNeedBuyPrice reuses its coupon.
     */
    val orderCalculateLiveData = MutableLiveData<OrderCalculateResult>()

    /**
     * True while a price request is outstanding; both request callbacks post false.
     */
    val loadingLiveData = MutableLiveData<Boolean>()


    /**
     * Returns at once. The deferred completes with the list, or with null, when the blocking fetch
     * on the IO dispatcher ends.
     */
    private fun queryChapterInfo(bookId: String, refresh: Boolean): Deferred<List<ChapterInfo>?> {
        val deferred = CompletableDeferred<List<ChapterInfo>?>()
        viewModelScope.launch(Dispatchers.IO) {
            val chapterList = ContentServiceImpl.getChapterListBlocked(bookId.toLongOrNull(), false)
            deferred.complete(chapterList)
        }
        return deferred
    }

    /**
     * Each call appends one group of up to step chapters and then recurses from start + step. With
     * 45 chapters and step 20 the ranges are 0..19, 20..39 and 40..44, and the call at 60 returns.
     * With exactly 40, the call at 40 builds the empty range 40..39 and stops at the empty slice.
     */
    private fun buildChapterGroups(chapterGroups: ArrayList<ChapterGroup>, chapters: List<ChapterInfo>, start: Int, step: Int, index: Int) {
        if (start > chapters.size) return
        val end = if (start + step > chapters.size) chapters.size else start + step
        val range = IntRange(start, end - 1)
        val slice = chapters.slice(range)
        if (slice.isEmpty()) return
        var allSelected = true
        val elements = slice.map {
            // A chapter with a null ccid is keyed as 0.
            val key = it.ccid ?: 0L
            // Earlier choices survive a rebuild. The map entry is replaced with the new element,
            // so later toggles act on the object that is shown.
            var isSelected = checkedChapterMap.containsKey(key)
            if (!isSelected) {
                allSelected = false
            }
            val chapterId = bookId?.toLongOrNull() ?: 0L
            ChapterElement(chapterId, it, isSelected).apply {
                if (isSelected) {
                    checkedChapterMap[key] = this
                }
            }
        }
        // allSelected stays true only if every chapter in this slice was already checked.
        chapterGroups.add(ChapterGroup(range, elements.toMutableList(), false, allSelected))
        buildChapterGroups(chapterGroups, chapters, start + step, step, index + 1)
    }

    private fun parseNormalChapterDir(chapters: List<ChapterInfo>) {
        val newChapterGroups = ArrayList<ChapterGroup>()
        buildChapterGroups(newChapterGroups, chapters, 0, 20, 0)
        Logger.d("XXBatDownloadDataViewModel", "parseNormalChapterDir packages ${newChapterGroups.size}")
        // The list is replaced as a whole; selectAllChapters walks this list.
        chapterGroups = newChapterGroups
        chapterGroupsLiveData.postValue(chapterGroups)
    }

    private fun processChapterToList(chapters: List<ChapterInfo>): List<ChapterInfo> {
        Logger.d("XXBatDownloadDataViewModel", "processChapterToList 服务端 chapters ${chapters.size}")
        val newChapters = ArrayList<ChapterInfo>()
        val volumes = ArrayList<ChapterInfo>()
        chapters.forEach {
            // The first pass collects volume entries. The second pass drops any entry whose cvid
            // matches a volume, and any entry that is not an actual chapter or has a null ccid,
            // keeping the original order.
            if (it.isBookRelatedVolume()) {
                volumes.add(it)
            }
        }
        chapters.forEach {
            val volume: ChapterInfo? = volumes.find { volume ->
                volume.cvid == it.cvid
            }
            if (it.isActualChapter() && volume == null && it.ccid != null) {
                // 非分卷，且不属于分卷
                newChapters.add(it)
            }
        }
        Logger.d("XXBatDownloadDataViewModel", "processChapterToList newChapter ${newChapters.size}")

        return newChapters
    }

    /**
     * Clears the selection and groups and posts empty values. needDownChapterIds and
     * needBuyChapterIds are rebuilt only by updateOrderInfo.
     */
    fun reset() {
        orderInfoLiveData.postValue(OrderInfo(0, 0))
        checkedChapterMap.clear()
        messageLiveData.postValue("")
        // This is the same list object that was last posted to chapterGroupsLiveData.
        chapterGroups.clear()
        chapterGroupsLiveData.postValue(null)
        secondaryChapterGroupLiveData.postValue(null)
        orderCalculateLiveData.postValue(OrderCalculateResult())
        loadingLiveData.postValue(false)
    }

    fun buyChapters(finalPrice: Int, listener: XXIChapterPurchaseListener?) {
        val orderCalculateResult = orderCalculateLiveData.value
        val couponInfo = orderCalculateResult?.coupon
        // A coupon is applied only when the last result marks it both usable and in use.
        val couponId: String? = if (couponInfo != null && couponInfo.canUse && couponInfo.using) couponInfo.id else null

        downloadAndBuyChapters(needDownChapterIds.toList(), needBuyChapterIds.toList(), finalPrice, couponId, listener)
    }

    /**
     * 单本章节下载购买
     */
    fun downloadAndBuyChapters(needDownChapterList: List<Long>, needBuyChapterIdList: List<Long>, totalPrice: Int, couponId: String?,
                               listener: XXIChapterPurchaseListener?) {
        Logger.d("XXBatDownloadDataViewModel", "执行购买下载 ${needBuyChapterIdList.size}  需要价格 $totalPrice 需要下载的 ${needDownChapterList.size}")
        // With no numeric bookId nothing is started and the listener is not called.
        val currBookId = bookId?.toLongOrNull() ?: return
        // A new handle is made for each purchase.
        XXChapterBatHandle(currBookId).apply {
            this.setListener(object : BatDownloadListener {
                override fun onDownloadFinished(finishedList: List<Long>, failedList: List<Long>) {
                    Logger.i("XXBatDownloadDataViewModel", "chapter download finish, finishedList size = ${finishedList.size} failedList size = ${failedList.size}", true)
                    val currBookId = bookId!!
                    ContentServiceImpl.queryChapterList(currBookId.toLong(), null)
                    // For example, 18 finished and 2 failed give "成功下载18章，2章下载失败".
                    var toastMsg = "成功下载${finishedList.size}章"
                    if (failedList.isNotEmpty()) {
                        toastMsg += "，${failedList.size}章下载失败"
                    }
                    toastLiveData.postValue(Pair(1, toastMsg))
                }

                override fun onDownloadStarted(downloadList: List<Long>) {
                    Logger.i("XXBatDownloadDataViewModel", "chapter download start, downloadList size = ${downloadList.size}", true)
                    toastLiveData.postValue(Pair(0, "开始下载"))
                }
            })

            // A null coupon id becomes a one-item list holding an empty string.
            buyChapters(needDownChapterList, needBuyChapterIdList, totalPrice, bookId!!.toLong(), listOf(couponId ?: ""), listener)
        }
    }

    /**
     * Marks every element and keys null ccids as 0. The group's own flag is left unchanged.
     */
    fun selectChapterGroup(chapterGroup: ChapterGroup) {
        chapterGroup.elements?.forEach {
            val key = it.chapter.ccid ?: 0L
            checkedChapterMap[key] = it
            it.isSelected = true
        }
        updateOrderInfo()
    }

    fun unselectChapterGroup(chapterGroup: ChapterGroup) {
        chapterGroup.elements?.forEach {
            checkedChapterMap.remove(it.chapter.ccid)
            it.isSelected = false
        }
        updateOrderInfo()
    }

    fun unselectChapter(chapterElement: ChapterElement) {
        checkedChapterMap.remove(chapterElement.chapter.ccid ?: 0L)
        updateOrderInfo()
    }

    fun selectChapter(chapterElement: ChapterElement) {
        val key = chapterElement.chapter.ccid ?: 0L
        checkedChapterMap[key] = chapterElement
        updateOrderInfo()
    }

    /**
     * Rebuilds both id sets from the map on every call. For example, A with price 10 and
     * actualPrice 0 plus B with price 10 and actualPrice 8 give totalPrice 20 and actual 8. A is
     * downloaded directly and B is bought.
     */
    fun updateOrderInfo() {
        val ccidList: MutableSet<Long> = checkedChapterMap.keys
        needDownChapterIds.clear()
        needBuyChapterIds.clear()
        var totalPrice = 0
        var totalActualPrice = 0
        var contain48HChapter = false
        checkedChapterMap.forEach { (key, value) ->
            totalPrice += value.chapter.price ?: 0
            val actualPrice = value.chapter.actualPrice ?: 0
            // A zero or missing actual price counts as free to download.
            if (actualPrice == 0) {
                needDownChapterIds.add(key)
            }else {
                needBuyChapterIds.add(key)
            }
            totalActualPrice += actualPrice

            if (value.chapter.publish48hourChapter == true) {
                contain48HChapter = true
            }
        }
        Logger.i("XXBatDownloadDataViewModel", "buildOrderInfo ${checkedChapterMap.size}  " +
                "totalPrice $totalPrice totalActualPrice $totalActualPrice ", true)
        checkedCcidLiveData.postValue(ccidList)

        //更新订单价格
        calculatePrice(needBuyChapterIds)
        // Posted right after the price request is sent, before its result arrives.
        orderInfoLiveData.postValue(OrderInfo(totalPrice, totalActualPrice, contain48HChapter, ccidList))
    }

    /**
     * Recomputes the price for the paid chapters and keeps the coupon in use. doPayDirect is
     * copied onto the result so that observers can tell which action started it.
     */
    fun calculateNeedBuyPrice(doPayDirect: Boolean) {
        val orderCalculateResult = orderCalculateLiveData.value
        val couponInfo = orderCalculateResult?.coupon
        val couponId: String? = if (couponInfo?.using == true && couponInfo.canUse) couponInfo.id else null

        calculatePrice(needBuyChapterIds, couponId, doPayDirect = doPayDirect)
    }

    fun calculatePrice(ccidList: Set<Long>, couponId: String? = null, cancelCoupon: Boolean = false, doPayDirect: Boolean = false,
                       switchCoupon: Boolean = false) {
        // Before the next request is sent, the previous task gets a listener whose callbacks do
        // nothing.
        priceTask?.registerNetTaskListener(object : ReaderJSONNetTaskListener {
            override fun onConnectionRecieveData(readerProtocolTask: ReaderProtocolTask?, data: String?, readBytes: Long) {
            }

            override fun onConnectionError(readerProtocolTask: ReaderProtocolTask?, exp: Exception?) {

            }
        })

        loadingLiveData.postValue(true)

        // The ids are sent as strings, in the set's order.
        val stringCcids: MutableList<String> = ArrayList(ccidList.size)
        for (id in ccidList) {
            stringCcids.add(id.toString())
        }

        priceTask = ContentServiceImpl.requestOrderPrice(bookId?.toLongOrNull(), stringCcids.toList(), couponId, cancelCoupon,
                object : CommonCallback<OrderCalculateResult> {
                    override fun onSuccess(result: OrderCalculateResult?) {
                        Logger.i("XXBatDownloadDataViewModel", "calculateOrderPrice onSuccess....${result?.price} " +
                                "directlyPay = $doPayDirect switchCoupon = $switchCoupon", true)
                        loadingLiveData.postValue(false)
                        // A null result only clears the loading flag.
                        if (result != null) {
                            result.doPayDirect = doPayDirect
                            result.switchCoupon = switchCoupon
                            result.canceledCoupon = cancelCoupon
                            orderCalculateLiveData.postValue(result)
                        }
                    }

                    override fun onFailed(code: Int, msg: String) {
                        Logger.e("XXBatDownloadDataViewModel", "calculateOrderPrice failed, $msg", true)
                        loadingLiveData.postValue(false)
                    }
                })
    }

    fun buyWithDiscount(couponId: String?, listener: XXIChapterPurchaseListener?) {
        // Falls back to 0 when no price result or disPrice is present.
        val finalPrice: Int = orderCalculateLiveData.value?.disPrice ?: 0

        downloadAndBuyChapters(needDownChapterIds.toList(), needBuyChapterIds.toList(), finalPrice, couponId, listener)
    }

    /**
     * Selecting sets every element and group flag. Unselecting clears all flags and empties the
     * map.
     */
    fun selectAllChapters(selected: Boolean) {
        if (selected) {
            chapterGroups.forEach {
                it.elements?.forEach { element ->
                    val key = element.chapter.ccid ?: 0L
                    checkedChapterMap[key] = element
                    element.isSelected = true
                }
                it.isSelected = true
            }
        } else {
            chapterGroups.forEach {
                it.elements?.forEach { element ->
                    element.isSelected = false
                }
                it.isSelected = false
            }
            checkedChapterMap.clear()
        }
        updateOrderInfo()
    }

    /**
     * Each call returns a new LiveData. An empty or null id returns one that is never posted.
     */
    fun initData(currBookId: String?): LiveData<Boolean> {
        val bookHasInit = MutableLiveData<Boolean>()
        if (TextUtils.isEmpty(currBookId)) return bookHasInit

        this.bookId = currBookId
        viewModelScope.launch {
            val deferred = queryChapterInfo(this@XXBatDownloadDataViewModel.bookId!!, true)
            // Posts false when the fetch yields null. Otherwise it posts true after the groups are
            // published.
            deferred.await()?.let {
                parseNormalChapterDir(processChapterToList(it))
                bookHasInit.postValue(true)
            } ?: bookHasInit.postValue(false)
        }

        return bookHasInit
    }
}
