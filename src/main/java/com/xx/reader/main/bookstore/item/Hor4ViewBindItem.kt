/*
 * Binds a bookstore card of four books side by side, each showing cover, title, author name and
 * corner mark, taken from the first four entries of the card's book list. bindItem fills the
 * title, then each view found by the resource names bookPartView0 to bookPartView3, giving it a
 * click that opens the book's detail page and an exposure stat. isEnabled uses the same four-book
 * minimum, so an enabled card never reads past the list.
 */
package com.xx.reader.main.bookstore.item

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
import com.xx.reader.common.part.verbook.VerBookPartView
import com.xx.reader.common.part.verbook.VerBookPartViewModel
import com.xx.reader.main.bookstore.bean.CardRootBean

class Hor4ViewBindItem(itemData: CardRootBean) : BaseBookStoreViewBindItem(itemData){
    override fun bindItem(holder: CommonViewHolder, activity: FragmentActivity): Boolean {
        super.bindItem(holder, activity)
        // A null list or fewer than four books returns false, because indexes 0 to 3 are read
        // below.
        val bookList= itemData.bookList?: return false
        if(bookList.size<4)
            return false
        // The title here carries no extra stat fields for its more button.
        BookStoreItemUtil.bindTitle(holder,activity,BookStoreItemUtil.TitleConfigEntry(itemData.title,itemData.pushName,null,itemData.qdesc,itemData.qurl))
        for( i in 0..3){
            val bookView= holder.getView(ResourceUtil.getIdResId(activity,"bookPartView"+i)) as VerBookPartView
            val bookInfo=bookList[i]
            bookView.setPartViewModel(VerBookPartViewModel(UniteCover.getMatchIconUrlByBid(bookInfo.cbId?:0),bookInfo.bookName,bookInfo.authorName,bookInfo.cornerMark))
            bookView.setOnClickListener {
                BookstoreServiceImpl.openBookDetail(activity,bookInfo.cbId?:0L,false)
                EventTrackAgent.onClick(it)
            }

            // This stat passes no statParams and adds no pdid; a null cbId or cid is sent as 0.
            val bookStat= AppStaticBookStat("module",
                    AppStaticUtils.buildBidJson((bookInfo.cbId ?:0).toString()),
                    null,null,(itemData.cid?:0).toString())
            StatisticsBinder.bindStatistical(bookView,bookStat)
        }
        return true
    }

    override fun isEnabled(): Boolean {
        val bookList= itemData.bookList?: return false
        return bookList.size>=4
    }

    override fun getLayoutId(): Int {
        return R.layout.xx_layout_main_hor_4
    }
}
