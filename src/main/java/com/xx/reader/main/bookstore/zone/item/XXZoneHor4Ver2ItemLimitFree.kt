/*
 * Binds a time-limited-free grid of up to eight book cards with a countdown title, and ticks the
 * countdown locally. A main-looper Handler delivers message 1 every minute. Each tick subtracts 60
 * seconds from itemData.limitTime and pushes the new value to the cached title view. When the time
 * reaches zero, ticking stops and BookstoreViewModel.refreshLimit fetches fresh data. That fresh
 * data replaces itemData, restarts ticking and rebinds through the held view holder. Ticking
 * starts when the item is constructed, not when it is bound.
 */
package com.xx.reader.main.bookstore.zone.item

import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.View
import androidx.fragment.app.FragmentActivity
import com.qq.reader.common.stat.spider.AppStaticUtils
import com.qq.reader.common.utils.ResourceUtil
import com.qq.reader.common.utils.UniteCover
import com.qq.reader.pageframe.BaseCommonViewBindItem
import com.qq.reader.pageframe.CommonViewHolder
import com.qq.reader.statistics.EventTrackAgent
import com.qq.reader.statistics.StatisticsBinder
import com.qq.reader.statistics.data.DataSet
import com.xx.reader.R
import com.xx.reader.bookstore.BookstoreServiceImpl
import com.xx.reader.common.part.title.TitlePartView
import com.xx.reader.common.part.title.TitlePartViewModel
import com.xx.reader.common.part.verbook.VerBookPartView
import com.xx.reader.common.part.verbook.VerBookPartViewModel
import com.xx.reader.main.bookstore.BookstoreViewModel
import com.xx.reader.main.bookstore.bean.BookInfo
import com.xx.reader.main.bookstore.bean.CardRootBean

/**
 * 分区页中的横向四列的Item(限免书籍类型，由前端自行计时)
 */
class XXZoneHor4Ver2ItemLimitFree(bean: CardRootBean?) : BaseCommonViewBindItem<CardRootBean>(bean), Handler.Callback {
    // 限免标题更新，主要是倒计时
    private var titlePartView: TitlePartView? = null
    /**
     * The countdown value last received from the server. The ticking value lives in
     * itemData.limitTime.
     */
    private var limitTime: Long = 0L // 以秒为单位

    /**
     * Uses this item as the callback, so ticks run on the main thread, where touching
     * titlePartView is allowed.
     */
    private val handler = Handler(Looper.getMainLooper(), this)

    /**
     * Seeds the cached countdown from the server data and starts the first one-minute tick.
     */
    init {
        itemData?.limitTime?.let { limitTime = it.toLong() }
        scheduleTick()
    }

    /**
     * The hasMessages guard keeps at most one pending tick, so repeated calls do not speed up the
     * countdown.
     */
    private fun scheduleTick() {
        if (!handler.hasMessages(1)) {
            handler.sendEmptyMessageDelayed(1, 1 * 60 * 1000L)
        }
    }

    private fun cancelTick() {
        if (handler.hasMessages(1)) {
            handler.removeMessages(1)
        }
    }

    override fun handleMessage(msg: Message): Boolean {
        if (msg.what == 1) {
            // Values are in seconds: a remaining 120 becomes 60 after one tick and 0 after the
            // next, which triggers the reload.
            itemData.limitTime = itemData.limitTime?.minus(60)
            if ((itemData.limitTime ?: 0L) <= 0L) {
                // 先取消计时，防止重复计时，拉取数据后会重新计时
                cancelTick()
                // Ticking stays stopped until onSuccess or onFail schedules it again.
                BookstoreViewModel.refreshLimit(1, object : BookstoreViewModel.OnRefreshLimitListener {
                    override fun onSuccess(rootBean: CardRootBean) {
                        try {
                            // The fresh itemData replaces the old one and resets the countdown. The
                            // view is rebound only while a holder is still referenced.
                            itemData = rootBean
                            itemData?.limitTime?.let { limitTime = it.toLong() }
                            scheduleTick()
                            val holder = viewHolderRef.get()
                            if (holder != null) {
                                holder.fragment?.activity?.let { bindView(holder, it) }
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }

                    // On failure ticking resumes, so the reload is tried again on the next tick.
                    override fun onFail(code: Int, msg: String) {
                        scheduleTick()
                    }
                })
            } else {
                titlePartView?.setLimitTime(itemData.limitTime)
                scheduleTick()
            }
            return true
        }
        return false
    }

    override fun bindItem(holder: CommonViewHolder, activity: FragmentActivity): Boolean {
        val bookList = itemData.bookList ?: return false
        if (bookList.size < 4) {
            return false
        }
        // The cached view lets ticks update the countdown without rebinding; the time falls back
        // to the cached server value when itemData.limitTime is null.
        titlePartView = holder.getView(R.id.titlePartView) as TitlePartView?
        titlePartView?.setPartViewModel(TitlePartViewModel(
            title = itemData.title ?: "",
            subTitle = itemData.pushName,
            time = itemData.limitTime ?: limitTime,
            type = 1
        ))
        // Needs at least four books but always walks eight slots: with five books, slots 5 to 7
        // are hidden.
        for (i in 0..7) {
            val partView = holder.getView(ResourceUtil.getIdResId(activity, "bookPartView$i")) as VerBookPartView
            if (i >= bookList.size) {
                partView.visibility = View.GONE
                continue
            }
            // Reset to visible because a reused holder may have hidden this slot on an earlier
            // bind.
            partView.visibility = View.VISIBLE
            val bookInfo = bookList[i]
            val viewModel = VerBookPartViewModel(UniteCover.getCoverUrl(bookInfo.cbId ?: 0L),
                bookInfo.bookName, "${bookInfo.chapterPriceSum}币", bookInfo.cornerMark, 1)
            partView.setPartViewModel(viewModel)
            partView.setOnClickListener {
                onBookClick(activity, bookInfo, it)
            }
            val bookId = bookInfo.cbId ?: 0L
            val cid = itemData.cid ?: 0
            StatisticsBinder.bindStatistical(partView) { dataSet ->
                setBookStats(bookId, cid, dataSet)
            }
        }
        return true
    }

    override fun isEnabled(): Boolean {
        // A null list counts as 0, so the item is disabled; the threshold matches the check in
        // bindItem.
        return itemData.bookList?.size ?: 0 >= 4
    }

    override fun getLayoutId(): Int {
        return R.layout.xx_layout_zone_hor4_ver2_item
    }

    companion object {
        private fun onBookClick(activity: FragmentActivity, book: BookInfo, view: View) {
            BookstoreServiceImpl.openBookDetail(activity, book.cbId ?: 0L, false)
            EventTrackAgent.onClick(view)
        }

        private fun setBookStats(bookId: Long, cid: Int, dataSet: DataSet?) {
            dataSet?.put("did", "module")
            dataSet?.put("x2", "2")
            dataSet?.put("x5", AppStaticUtils.buildBidJson(bookId.toString()))
            dataSet?.put("cl", cid.toString())
        }
    }
}
