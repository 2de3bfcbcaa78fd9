/*
 * Binds a limited-free card of four books whose title shows a countdown, and keeps that countdown
 * running with a main-thread Handler. Ticking starts in init, when the item is created, and
 * repeats every 60 seconds: each tick takes 60 from remainingLimitTime and pushes the new value to
 * the cached titlePartView. When the value reaches zero or below, BookstoreViewModel.refreshLimit
 * is asked for new card data, which replaces itemData, resets the countdown and rebinds the held
 * view. bindItem fills the title and the four book views from the first four books, each showing
 * its chapterPriceSum price.
 */
package com.xx.reader.main.bookstore.item

import android.os.Handler
import android.os.Looper
import android.os.Message
import androidx.fragment.app.FragmentActivity
import com.qq.reader.common.stat.spider.AppStaticBookStat
import com.qq.reader.common.stat.spider.AppStaticUtils
import com.qq.reader.common.utils.ResourceUtil
import com.qq.reader.common.utils.UniteCover
import com.qq.reader.pageframe.CommonViewHolder
import com.qq.reader.statistics.EventTrackAgent
import com.qq.reader.statistics.StatisticsBinder
import com.xx.reader.R
import com.xx.reader.bookstore.BookstoreServiceImpl
import com.xx.reader.common.part.title.TitlePartView
import com.xx.reader.common.part.title.TitlePartViewModel
import com.xx.reader.common.part.verbook.VerBookPartView
import com.xx.reader.common.part.verbook.VerBookPartViewModel
import com.xx.reader.main.bookstore.BookstoreViewModel
import com.xx.reader.main.bookstore.bean.CardRootBean

class Hor4ViewBindItemLimitFree(itemData: CardRootBean) : BaseBookStoreViewBindItem(itemData),
    Handler.Callback {
    /**
     * Set in bindItem and kept so each tick can update the title without a rebind; null until the
     * first bind.
     */
    private var titlePartView: TitlePartView?=null
    private val handler=Handler(Looper.getMainLooper(), this)
    /**
     * Lowered by 60 on each 60-second tick: a limitTime of 150 reads 90, then 30, then -30, which
     * triggers the reload on the third tick. A null limitTime starts at 0, so the first tick
     * reloads.
     */
    private var remainingLimitTime=0L
    init {
         remainingLimitTime=itemData.limitTime?.toLong()?:0L
        scheduleTick()
    }
    private fun scheduleTick(){
        // Any pending tick is removed first, so at most one message 1 stays queued however often
        // this is called.
        handler.removeMessages(1)
        handler.sendEmptyMessageDelayed(1, 60*1000L)
    }
    private fun cancelTick(){
        if(handler.hasMessages(1))
            handler.removeMessages(1)
    }
    override fun handleMessage(msg: Message): Boolean {
        if(msg.what==1){
            remainingLimitTime-=60
            // When time runs out, ticking stops until the reload succeeds. On failure ticking
            // resumes, so the reload is tried again on the next tick.
            if(remainingLimitTime<=0L){
                cancelTick()
                BookstoreViewModel.refreshLimit(1,object :BookstoreViewModel.OnRefreshLimitListener{
                    override fun onSuccess(root: CardRootBean) {
                        try {
                            // The new root replaces the card data; if its limitTime is null the
                            // old non-positive value stays, so the next tick reloads again.
                            itemData=root
                            (itemData as CardRootBean).limitTime?.toLong()?.let {
                                remainingLimitTime=it
                            }
                            scheduleTick()
                            // The view is rebound only while viewHolderRef still yields a holder
                            // whose fragment has an activity; otherwise only the data and the
                            // countdown change.
                            viewHolderRef.get()?.let {
                                it.fragment?.activity?.let { a -> bindView(it, a) }
                            }
                        }catch (e:Exception){
                            e.printStackTrace()
                        }
                    }

                    override fun onFail(code: Int, msg: String) {
                        scheduleTick()
                    }
                })

            }else{
                // Before the first bind titlePartView is null, so only the count moves and the
                // title shows the current value once bindItem runs.
                titlePartView?.setLimitTime(remainingLimitTime)
                scheduleTick()
            }
            // Message 1 is consumed here; any other message returns false.
            return true
        }
        return false
    }
    override fun bindItem(holder: CommonViewHolder, activity: FragmentActivity): Boolean {
        super.bindItem(holder, activity)
        val bookList= itemData.bookList?: return false
        if(bookList.size<4)
            return false
        // Cached for the tick updates in handleMessage; the title starts from the countdown's
        // current value rather than from itemData.limitTime.
        titlePartView=holder.getView(R.id.titlePartView) as TitlePartView?
        titlePartView?.setPartViewModel(TitlePartViewModel(itemData.title?:"",itemData.pushName,null,remainingLimitTime))

        for( i in 0..3){
            val bookView= holder.getView(ResourceUtil.getIdResId(activity,"bookPartView"+i)) as VerBookPartView
            val bookInfo=bookList[i]
            // The third line is the book's chapterPriceSum followed by the character 币.
            bookView.setPartViewModel(VerBookPartViewModel(UniteCover.getMatchIconUrlByBid(bookInfo.cbId?:0),bookInfo.bookName,"${bookInfo.chapterPriceSum}币",bookInfo.cornerMark,1))
            bookView.setOnClickListener {
                BookstoreServiceImpl.openBookDetail(activity,bookInfo.cbId?:0L,false)
                EventTrackAgent.onClick(it)
            }

            val bookStat= AppStaticBookStat("module",
                AppStaticUtils.buildBidJson((bookInfo.cbId ?:0).toString()),
                null,null,(itemData.cid?:0).toString())
            StatisticsBinder.bindStatistical(bookView,bookStat)
        }
        return true
    }

    /**
     * Matches the four-book minimum that bindItem checks.
     */
    override fun isEnabled(): Boolean {
        val bookList= itemData.bookList?: return false
        return bookList.size>=4
    }

    override fun getLayoutId(): Int {
        return R.layout.xx_layout_main_hor_4
    }

    companion object{


    }
}
