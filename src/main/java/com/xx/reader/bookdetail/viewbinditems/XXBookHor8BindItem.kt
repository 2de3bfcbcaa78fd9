/*
 * Binds a book-detail section that shows a titled row of up to eight recommended books, laid out
 * as two groups of four. bindItem reads data.data.expRec, sets the title, wires a click and a stat
 * binding on the title group, then fills book views found by resource name. The click handlers
 * route through openBook and openSimilarBookPage. When hosted in XXBookDetailActivity, each of
 * these first calls setNextNotRefreshOnResume on the detail fragment, then jumps via MainBridge.
 * isValid admits the item only when the book list is non-empty.
 */
package com.xx.reader.bookdetail.viewbinditems

import android.view.View
import android.widget.TextView

import androidx.constraintlayout.widget.Group
import androidx.fragment.app.FragmentActivity

import com.qq.reader.appconfig.ServerUrl
import com.qq.reader.common.stat.spider.AppStaticBookStat
import com.qq.reader.common.stat.spider.AppStaticButtonStat
import com.qq.reader.common.stat.spider.AppStaticUtils
import com.qq.reader.common.utils.ResourceUtil
import com.qq.reader.common.utils.UniteCover
import com.qq.reader.pageframe.BaseCommonViewBindItem
import com.qq.reader.pageframe.CommonViewHolder
import com.qq.reader.statistics.EventTrackAgent
import com.qq.reader.statistics.StatisticsBinder
import com.qq.reader.statistics.data.IStatistical
import com.xx.reader.MainBridge
import com.xx.reader.R
import com.xx.reader.bookdetail.XXBookDetailActivity
import com.xx.reader.bookdetail.XXBookDetailResponseBean
import com.xx.reader.common.part.verbook.OldVerBookPartView
import com.xx.reader.common.part.verbook.OldVerBookPartViewModel

class XXBookHor8BindItem(data : XXBookDetailResponseBean,private val bid:String) : BaseCommonViewBindItem<XXBookDetailResponseBean>(data) {
    override fun getLayoutId(): Int {
       return R.layout.xx_book_detail_binditem_hor_8_rec_style
    }

    override fun bindItem(viewHolder: CommonViewHolder,
        context: FragmentActivity
    ): Boolean {
        val titleTv = viewHolder.getView(R.id.subtitle) as TextView
        titleTv.text = data?.data?.expRec?.title
        // A null cbid becomes 0. The value feeds both the more-page URL and the stat JSON.
        val expRecCbid = data!!.data?.cbid ?: 0L

        val titleRoot = viewHolder.getView<View>(R.id.titleGroup)
        titleRoot.setOnClickListener(){ view ->
            var title = data?.data?.expRec?.title
            if(title == null){
                title = ""
            }
            // A null title becomes an empty string. The cbid is appended as a query parameter, so
            // cbid 123 gives recommendBooksUrl?cbid=123.
            openSimilarBookPage(context,title,ServerUrl.BookDetail.recommendBooksUrl + "?cbid=$expRecCbid")
            EventTrackAgent.onClick(view)
        }
        StatisticsBinder.bind(titleRoot, AppStaticButtonStat(
            "recommend_more",
            AppStaticUtils.buildBidJson(expRecCbid.toString())
        ) as IStatistical)

        // A missing list returns false before any book view is touched, although the title
        // listener above is already attached.
        val bookList = data?.data?.expRec?.bookList ?: return false
        //分为两页，一页4个
        if (bookList.isNotEmpty()) {
            var realCount = bookList.size
            val bookPart1Group = viewHolder.getView(R.id.group_books_1)
                as Group
            bookPart1Group.visibility = View.VISIBLE
            // The second group appears only past four books. For example, 6 books shows both
            // groups and fills views 0 through 5, while 3 books shows only the first group.
            if(realCount > 4){
                val bookPart2Group = viewHolder.getView(R.id.group_books_2)
                        as Group
                bookPart2Group.visibility = View.VISIBLE
            }
            // Binding stops at eight, so indices run 0..7 even when the list is longer.
            if (realCount > 8) {
                realCount = 8
            }
            for (index in 0 until realCount) {
                val book = bookList[index]
                val cbid = book.cbid ?: 0L
                val position = book.position
                val statParams = book.stat_params
                // The view id is looked up by name, so the layout must define bookPartView0 upward
                // for every index that gets bound.
                var bookSimpleViewID = ResourceUtil.getIdResId(
                    context,
                    "bookPartView" + index
                )

                val bookSimpleView = viewHolder.getView(bookSimpleViewID)
                        as OldVerBookPartView
                val model =
                    OldVerBookPartViewModel(
                        UniteCover.getCoverUrl(book.cbid  ?: 0L),
                        book.title, book.author, book.detailmsg?.cornerMark
                    )
                bookSimpleView.setPartViewModel(model)
                bookSimpleView.visibility = View.VISIBLE
                // Each listener captures its own book's statParams, which are passed on to the
                // detail page.
                bookSimpleView.setOnClickListener() { view ->
                    openBook(context, book.cbid ?: 0L, statParams)
                    EventTrackAgent.onClick(view)
                }
                // The stat JSON carries the page's bid from the constructor, while the book's own
                // cbid, or 0, is the stat id.
                StatisticsBinder.bind(bookSimpleView, AppStaticBookStat(
                    cbid.toString(), AppStaticUtils.buildBidJson(bid),
                    params = statParams, cl = position.toString()
                ) as IStatistical)
            }

        }
        return true
    }

    /**
     * Hands statParams on to MainBridge.jumpToBookDetail unchanged.
     */
    fun openBook(context: FragmentActivity, bid: Long, s: String?) {
        if (context is XXBookDetailActivity) {
            val detailFragment = context.bookDetailFragment
            detailFragment.setNextNotRefreshOnResume()
        }
        MainBridge.jumpToBookDetail(context, bid, s)
    }

    /**
     * Opens the page under the fixed tag "similar_book_page", passing false for both boolean
     * flags.
     */
    fun openSimilarBookPage(context : FragmentActivity,title:String,url:String){
        if (context is XXBookDetailActivity) {
            val detailFragment = context.bookDetailFragment
            detailFragment.setNextNotRefreshOnResume()
        }
        MainBridge.jumpToSecondPage(context, title, false,
            false, url, null, "similar_book_page")
    }

    /**
     * A null data, expRec or bookList counts as invalid, as does an empty list.
     */
    override fun isValid(): Boolean {
        return (data?.data?.expRec?.bookList?.isNotEmpty() ?: false)
    }



}
