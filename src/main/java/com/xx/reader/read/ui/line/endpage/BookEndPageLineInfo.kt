/*
 * Builds and fills the end-of-book page that the reader engine inserts as a special text line. It
 * inflates a layer once, with a back button and a vertically snapping RecyclerView. Loading runs
 * in stages. The head section waits on two parallel requests, a book-club list and an ad, joined
 * by a CountDownLatch. Then, unless the recommend config is 0, book-card pages are fetched one
 * after another in shuffled order, and the first card response also starts the more-books request.
 * Network callbacks reach the adapter through rootView.post, and showLoading/hideLoading lay a
 * removable loading view over the FrameLayout root while hiding or showing containerView.
 */
package com.xx.reader.read.ui.line.endpage

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.qq.reader.common.stat.RDMStatMapUtil
import com.qq.reader.common.stat.spider.AppStaticButtonStat
import com.qq.reader.common.stat.spider.AppStaticPageStat
import com.qq.reader.common.stat.spider.AppStaticUtils
import com.qq.reader.component.logger.Logger
import com.qq.reader.statistics.EventTrackAgent
import com.qq.reader.statistics.StatisticsBinder
import com.xx.reader.api.bean.BookEndPageAdvInfo
import com.xx.reader.api.bean.BookEndPageBookCardInfo
import com.xx.reader.api.bean.BookEndPageBookCardItem
import com.xx.reader.api.bean.BookEndPageHeadItem
import com.xx.reader.api.bean.BookEndPageMoreBookInfo
import com.xx.reader.api.bean.BookEndPageMoreBookItem
import com.xx.reader.api.bean.BookInfo
import com.xx.reader.api.bean.ReadPageClubListBean
import com.xx.reader.api.listener.BookClubListForReadPageListener
import com.xx.reader.api.listener.CommonCallback
import com.xx.reader.read.R
import com.xx.reader.read.ReaderModule
import com.xx.reader.read.config.ReaderConfig
import com.xx.reader.read.internal.textline.XXAbsLayerLineInfo
import com.xx.reader.read.ui.ReaderActivity
import com.ixlefen.baseutil.XxPagerSnapHelper
import com.ixlefen.baseutil.YWResUtil
import com.ixlefen.baseutil.toDimensionInt
import com.ixlefen.component.rdm.RDM
import com.ixlefen.reader.engine.QTextLine
import com.ixlefen.reader.engine.QTextPage
import com.ixlefen.reader.engine.repage.insert.QTextSpecialLineInfo
import com.ixlefen.reader.framework.YWBookReader

import java.util.concurrent.CountDownLatch

/**
 * The wrapped QTextLine carries a fixed line type so the engine treats it as a layer line.
 * bookInfo supplies the id used by every request, and bookReader is handed on to the RecyclerView.
 */
class BookEndPageLineInfo(private var bookInfo : BookInfo ?,private val bookReader : YWBookReader ?) : XXAbsLayerLineInfo(QTextLine("bookEndPage").apply {
    lineType = 1006
}) {

    companion object

    private val tag = "BookEndPageLineInfo"

    // Holds the page content. It is GONE when loading starts, INVISIBLE while the loading overlay
    // is up, and VISIBLE once the head is bound and no overlay is shown.
    private var containerView : ViewGroup ? =null
    private var recyclerView : XxEndPageRecyclerView ? =null
    private var adapter : EndPageAdapter ? =null
    private var backView : ImageView ? =null

    // Page numbers requested for book cards. loadData2 shuffles them, so each load asks for 1, 2
    // and 3 in a random order such as [3, 1, 2], and loadBookCard walks the list by index.
    private val pageNumbers = listOf(1,2,3).toMutableList()

    // Id given to the inflated loading view so showLoading, hideLoading and isLoadingShown can
    // find it. It is generated once per instance.
    private var loadingViewId = View.generateViewId()
    // Inflated by createView2 on the first call and reused after that. While it is null,
    // show/hideLoading return early and posted callback work is skipped.
    private var rootView : ViewGroup? = null
    // Last value passed to setDisallowIntercept, kept so createView2 can apply it to a
    // RecyclerView created after that call.
    private var scrollToBottom :Boolean = false


    /**
     * 创建一个tint的Drawable
     */
    private fun createTintedDrawable(context: Context, @DrawableRes res:Int, @ColorInt color:Int): Drawable? {
        // Returns null when the resource cannot be loaded, which leaves the back button with no
        // image.
        val drawable = ContextCompat.getDrawable(context,res) ?: return null  //创建Drawable
        DrawableCompat.wrap(drawable).mutate() //包装Drawable
        DrawableCompat.setTint(drawable,color)
        return drawable
    }



    // Asks the page not to draw its header and footer around this layer.
    override fun onPageAttached(page: QTextPage?) {
        super.onPageAttached(page)
        page?.setHideHeader(true)
        page?.setHideFooter(true)
    }

    override fun createView(context: Context?): View? {
       return createView2(context)
    }

    fun getBookInfo(): BookInfo? = bookInfo

    // Removes the overlay only if it is present, then shows the content. This is the counterpart
    // of showLoading.
    fun hideLoading() {

        if(rootView == null) {
            Logger.e(tag, "hideLoading failed.", true)
            return
        }
        Logger.i(tag, "hideLoading invoked.", true)

        val rv = rootView as FrameLayout?
        rv?.findViewById<View>(loadingViewId)?.let {
            rv.removeView(it)
        }

        if (containerView == null) {
            Logger.e(tag, "hideLoading containerView == null.", true)
        }
        containerView?.visibility = View.VISIBLE


    }

    // The flag is stored as well as forwarded, because the RecyclerView may not exist yet when
    // this is called.
    fun setDisallowIntercept(disallowIntercept: Boolean) {

        scrollToBottom = disallowIntercept
        if (recyclerView == null) {
            Logger.e(tag, "disallowInterceptTouchEvent xx_reader_end_page_rv == null rootView:${rootView}")
        }
        recyclerView?.setCanIgnoreOuter(disallowIntercept)
    }

    // Any existing overlay is removed before the new one is added, so repeated calls never stack
    // two overlays.
    fun showLoading() {
        val context = rootView?.context
        if (rootView == null || context == null) {
            Logger.e(tag, "showLoading failed.", true)
            return
        }
        Logger.i(tag, "showLoading invoked.", true)

        val rv = rootView as FrameLayout?

        //先移除已存的loading视图
        rv?.findViewById<View>(loadingViewId)?.let {
            rv.removeView(it)
        }

        //重新添加loading视图
        val v = LayoutInflater.from(context).inflate(R.layout.xx_reader_book_endpage_loading, null)
        v.id = loadingViewId
        rv?.addView(v,
            FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT
            )
        )

        if (containerView == null) {
            Logger.e(tag, "showLoading containerView == null.", true)
        }
        // INVISIBLE rather than GONE, so the content keeps its layout size under the overlay.
        containerView?.visibility = View.INVISIBLE
    }



    // The view tree is built, and data loaded, only when rootView is still null. Later calls
    // return the same view without reloading anything.
    private fun createView2(context: Context?): View? {
        if(rootView == null) {

            rootView = LayoutInflater.from(context).inflate(R.layout.xx_reader_book_endpage_layer,null) as ViewGroup?
            containerView = rootView?.findViewById(R.id.xx_reader_endpage_container)
            backView = rootView?.findViewById(R.id.xx_reader_endpage_back)
            val backLayoutView = rootView?.findViewById<LinearLayout>(R.id.xx_reader_endpage_back_layout)

            recyclerView  = rootView?.findViewById(R.id.xx_reader_end_page_rv)
            context?.let {
                var endPageColor =YWResUtil.getColor(it, R.color.neutral_content)
                backView?.setImageDrawable(createTintedDrawable(it, R.drawable.titlebar_icon_back,endPageColor))
            }
            StatisticsBinder.bindStatistical(backView, AppStaticButtonStat("return_to_bookshelf"))
            StatisticsBinder.bindStatistical(rootView, AppStaticPageStat("read_page"))
            // Reports an exposure event each time the layer is built, carrying the book id in the
            // x5 parameter.
            val map = RDMStatMapUtil.getZeroParams()
            map["x5"] = AppStaticUtils.buildBidJson(bookInfo?.id?.toString())
            RDM.stat("event_A19",map,rootView?.context)
            backView?.setOnClickListener {
                // The reader exits only when the view's context is the reader activity, but the
                // click is tracked in every case.
                if (backView?.context is ReaderActivity) {
                    (backView?.context as ReaderActivity).exitReader()
                }
                EventTrackAgent.onClick(it)
            }
            recyclerView?.bookReader = bookReader


            Logger.i(tag, "createView scrollToBottom:${scrollToBottom}")
            recyclerView?.setCanIgnoreOuter(scrollToBottom)

            // The lambda gives the adapter a top offset. It is the bottom edge of the back bar
            // plus 6 converted by toDimensionInt, or just that amount if the bar is missing.
            adapter = EndPageAdapter(context){
                val top = backLayoutView?.bottom ?: 0
                top + 6.toDimensionInt()
            }
            recyclerView?.setAdapter(adapter)

            val linearLayoutManager = LinearLayoutManager(recyclerView?.context)
            recyclerView?.layoutManager = linearLayoutManager
            //设置对齐屏幕中心

            XxPagerSnapHelper().attachToRecyclerView(recyclerView)
            // When scrolling stops, setPriorityFirst(false) is set only when the list rests at the
            // top. At the bottom or anywhere in between it is set to true. The bottom check runs
            // first, so a list that cannot scroll either way counts as bottom.
            recyclerView?.addOnScrollListener(object : RecyclerView.OnScrollListener()  {
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    super.onScrollStateChanged(recyclerView, newState)
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {

                        //滑动停止
                        this@BookEndPageLineInfo.recyclerView?.let {
                            if (!it.canScrollVertically(1)) {
                                //滑动到底部事件响应
                                Logger.i(tag, "滑动到底部")
                                it.setPriorityFirst(true)
                            } else if (!it.canScrollVertically(-1)) {
                                //滑动到顶部事件响应
                                Logger.i(tag, "滑动到顶部")
                                it.setPriorityFirst(false)
                            }else {
                                it.setPriorityFirst(true)
                            }
                        }

                    }
                }

            })
            // Runs after the adapter and layout manager are set, so the callbacks find the adapter
            // in place.
            loadData2()
        }

        return rootView
    }

    override fun copyWithLine(line: QTextLine?): QTextSpecialLineInfo? = null

    override fun getLineKind(): String = "BookEndPageLayer"

    private fun isLoadingShown(): Boolean {
        return (rootView as FrameLayout?)?.findViewById<View>(loadingViewId) != null
    }

    // Requests the card page at pageNumbers[index] and chains the next index after each response,
    // so pages load one at a time, with at most three requests per load. When cards arrive, the
    // next request starts only after they are added on the UI thread, which keeps adapter order
    // equal to request order. On an empty result or a failure, the next request starts at once
    // from the callback.
    private fun loadBookCard(index: Int, ) {

        val pageNum = pageNumbers[index]

        Logger.i(tag, "loadBookCard isRecommend:${isRecommend} pageNum:${pageNum}", true)


        //推荐位
        if (isRecommend == 0) {
            // Ends the chain when recommendations are off. isRecommend is read from config in
            // loadSecondPart before the first call.
            return
        }
        ReaderModule.bookstoreService?.loadBookEndCard(
            bookInfo?.id,
            pageNum,
            2, object : CommonCallback<BookEndPageBookCardInfo> {
                override fun onSuccess(result: BookEndPageBookCardInfo?) {
                    Logger.i(
                        tag,
                        "loadBookCard onSuccess pageNum:${pageNum}",
                        true
                    )
                    // Only the first response, success or failure, starts the more-books request,
                    // so it runs once per load.
                    if (index == 0) {
                        loadMoreBookData()
                    }
                    val cardList = result?.cardList
                    if (!cardList.isNullOrEmpty()) {
                        Logger.i(
                            tag,
                            "loadBookCard onSuccess pageNum:${pageNum} cardList.size:${cardList.size}",
                            true
                        )
                        val cardItemList = arrayListOf<BookEndPageBookCardItem>()
                        cardList.forEach { bookPackage ->
                            cardItemList.add(BookEndPageBookCardItem().apply {
                                book = getBookInfo()
                                this.bookPackage = bookPackage
                            })
                        }
                        rootView?.post {
                            adapter?.addBookCards(cardItemList)
                            if (index < pageNumbers.size - 1) {
                                loadBookCard(index + 1)
                            }
                        }
                    } else if (index < pageNumbers.size - 1) {
                        loadBookCard(index + 1)
                    }
                }

                override fun onFailed(code: Int, msg: String) {
                    Logger.i(
                        tag,
                        "loadBookCard onFailed pageNum:${pageNum} code:${code} msg:${msg}",
                        true
                    )
                    if (index == 0) {
                        loadMoreBookData()
                    }
                    if (index < pageNumbers.size - 1) {
                        loadBookCard(index + 1)
                    }
                }
            }
        )
    }

    // Clears the adapter, hides the content and reshuffles the page order before fetching.
    // containerView stays GONE until resetRootLayout reveals it.
    private fun loadData2() {
        Logger.i(tag, "loadData(),this:${this}")
        containerView?.visibility = View.GONE
        adapter?.clear()
        pageNumbers.shuffle()
        loadHeadPartData()
    }

    private fun loadHeadPartData() {

        Logger.i(tag, "loadHeadPartData", true)

        //加载头部数据
        val latch = CountDownLatch(2)
        var bookClubListData: ReadPageClubListBean.Data? = null
        var endPageAdvInfo: BookEndPageAdvInfo? = null

        ReaderModule.ugcService?.openBookClubList(bookInfo?.id?.toString(),3,
            object :BookClubListForReadPageListener {
                override fun onSuccess(clubListData: ReadPageClubListBean.Data?) {
                    synchronized(latch) {
                        bookClubListData = clubListData
                        onHeadPartLoaded(latch, bookClubListData, endPageAdvInfo)
                    }
                }

                override fun onFailed(msg: String) {
                    synchronized(latch) {
                        bookClubListData =null
                        onHeadPartLoaded(latch, bookClubListData, endPageAdvInfo)
                    }
                }
            },
        )

        ReaderModule.bookstoreService?.loadBookEndAdv("204993",object : CommonCallback<BookEndPageAdvInfo> {
            override fun onSuccess(result: BookEndPageAdvInfo?) {
                synchronized(latch) {
                    endPageAdvInfo = result
                    onHeadPartLoaded(latch, bookClubListData, endPageAdvInfo)
                }
            }

            override fun onFailed(code: Int, msg: String) {
                synchronized(latch) {
                    endPageAdvInfo = null
                    onHeadPartLoaded(latch, bookClubListData, endPageAdvInfo)
                }
            }
        })
    }

    // 0 means recommendations are off. It is set from ReaderConfig in loadSecondPart and checked
    // by both card and more-book loading.
    private var isRecommend = 0


    // Called with the latch lock held. Only the call that brings the count to zero posts the bind,
    // passing both stored results to the UI thread.
    private fun onHeadPartLoaded(
        latcher: CountDownLatch,
        bookClubListData: ReadPageClubListBean.Data?,
        endPageAdvInfo: BookEndPageAdvInfo?
    ) {
        latcher.countDown()
        if (latcher.count == 0L) {
            rootView?.post(Runnable {
                bindHeadItem(bookClubListData, endPageAdvInfo)
            })
        }
    }

    private fun bindHeadItem(
        bookClubListData: ReadPageClubListBean.Data?,
        endPageAdvInfo: BookEndPageAdvInfo?
    ) {
        // The head is updated before the second stage starts, so card items are always added after
        // the head item.
        resetRootLayout()
        adapter?.updateHead(BookEndPageHeadItem().apply {
            book = bookInfo
            this.bookClubData = bookClubListData
            this.advInfo = endPageAdvInfo
        })
        loadSecondPart()

    }

    private fun loadSecondPart() {
        Logger.i(tag, "loadSecondPart", true)
        isRecommend = ReaderConfig.getOpenRecommend()
        when(isRecommend) {
            // When recommendations are off, card and more-book items left over from a previous
            // load are removed and no requests are made.
            0 -> {
                adapter?.removeBookCards()
                adapter?.removeMoreBookItem()
            }
            else -> {
                loadBookCard(0)
            }
        }
    }

    // Zeroes the top and bottom margins when the root has margin params. The content becomes
    // VISIBLE only if no loading overlay is shown; otherwise hideLoading reveals it later.
    private fun resetRootLayout() {
        (rootView?.layoutParams as? ViewGroup.MarginLayoutParams)?.apply {
            topMargin = 0
            bottomMargin = 0
        }.let {
            rootView?.layoutParams = it
        }
        if (!isLoadingShown()) {
            containerView?.visibility = View.VISIBLE
        }
    }

    // Returns at once when recommendations are off. Otherwise both outcomes post an update on the
    // UI thread.
    private fun loadMoreBookData() {
        Logger.i(tag, "loadMoreBookData isRecommend:${isRecommend}", true)
        if (isRecommend == 0) {
            return
        }
        ReaderModule.bookstoreService?.queryMoreBooks(bookInfo?.id, object : CommonCallback<BookEndPageMoreBookInfo> {
            override fun onSuccess(result: BookEndPageMoreBookInfo?) {
                Logger.i(tag, "loadMoreBookData onSuccess", true)
                rootView?.post(Runnable {
                    val moreBook = BookEndPageMoreBookItem()
                    moreBook.book = bookInfo
                    moreBook.endPageInfo = result
                    adapter?.updateMoreBook(moreBook)
                })
            }

            // A failure still posts a more-book item that holds the book but no endPageInfo, so
            // the adapter receives an item either way.
            override fun onFailed(code: Int, msg: String) {
                Logger.i(tag, "loadMoreBookData onFailed code:${code} msg:${msg}", true)
                rootView?.post(Runnable {
                    adapter?.let {
                        val moreBook = BookEndPageMoreBookItem()
                        moreBook.book = bookInfo
                        it.updateMoreBook(moreBook)
                    }
                })
            }

        })
    }
}
