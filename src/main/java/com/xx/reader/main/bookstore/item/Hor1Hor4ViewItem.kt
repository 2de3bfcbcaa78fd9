/*
 * Binds a bookstore card that shows one featured book in a horizontal layout above four smaller
 * books, using the first five entries of the card's book list. bindItem fills the shared title
 * first, then the featured view, then the four views looked up by the resource names bookPartView0
 * to bookPartView3. Each book view gets a click that opens its detail page and an exposure stat
 * tagged with the selection_page pdid. isEnabled applies the same five-book minimum that bindItem
 * checks, so an enabled card never indexes past the list, and buildSecondPartModel picks the
 * second line of each small book.
 */
package com.xx.reader.main.bookstore.item

import android.text.TextUtils
import androidx.fragment.app.FragmentActivity
import com.qq.reader.common.stat.spider.AppStaticBookStat
import com.qq.reader.common.stat.spider.AppStaticUtils
import com.qq.reader.common.utils.ResourceUtil
import com.qq.reader.common.utils.UniteCover
import com.qq.reader.pageframe.CommonViewHolder
import com.qq.reader.statistics.EventTrackAgent
import com.qq.reader.statistics.StatisticsBinder
import com.qq.reader.statistics.data.DataSet
import com.xx.reader.MainBridge
import com.xx.reader.R
import com.xx.reader.bookstore.BookstoreServiceImpl
import com.xx.reader.common.part.horbook.HorBookPartView
import com.xx.reader.common.part.horbook.HorBookPartViewModel
import com.xx.reader.common.part.verbook.VerBookPartSecondModel
import com.xx.reader.common.part.verbook.VerBookPartSecondView
import com.xx.reader.main.bookstore.bean.BookInfo
import com.xx.reader.main.bookstore.bean.CardRootBean

class Hor1Hor4ViewItem(itemData: CardRootBean):BaseBookStoreViewBindItem(itemData){
    private val tag="Hor1Hor4ViewItem"

    override fun bindItem(holder: CommonViewHolder, activity: FragmentActivity): Boolean {
        super.bindItem(holder, activity)
        // A null list or fewer than five books returns false before any view is touched, because
        // indexes 0 to 4 are read below.
        val bookList= itemData.bookList?: return false
        if(bookList.size<5)
            return false
        // The lambda adds the stat fields for the title's more button; its argument is used only
        // through safe calls, so a null one adds nothing, and a null cid is reported as 0.
        BookStoreItemUtil.bindTitle(holder,activity,BookStoreItemUtil.TitleConfigEntry(itemData.title,itemData.pushName,null,itemData.qdesc,itemData.qurl,null,null,{
            it?.put("dt", "button")
            it?.put("pdid", "selection_page")
            it?.put("cl", (itemData.cid?:0).toString())
            it?.put("x2", "3")
            it?.put("did", "more")
        }))
        val hotBookView= holder.itemView.findViewById<HorBookPartView>(R.id.horBookView)
        val bookInfo=  bookList[0]

        // The featured book's summary comes from buildTagSummary with false, while the four
        // smaller books build their second line with buildSecondPartModel.
        hotBookView.setPartViewModel(HorBookPartViewModel(UniteCover.getMatchIconUrlByBid(bookInfo.cbId?:0), bookInfo.bookName, bookInfo.intro,
            BookStoreItemUtil.buildTagSummary(bookInfo, false), bookInfo.cornerMark))
        // The featured book opens through MainBridge and passes its statParams, whereas the
        // smaller books open through BookstoreServiceImpl without them.
        hotBookView.setOnClickListener {
            bookInfo.let {
                MainBridge.jumpToBookDetail(activity,it.cbId?:0,it.statParams)
            }
            EventTrackAgent.onClick(it)
        }
        // collect runs the base collection first and then adds the selection_page pdid to the same
        // data set; a null cbId or cid is sent as 0.
        val hotBookStat= object : AppStaticBookStat("module", AppStaticUtils.buildBidJson((bookInfo.cbId?:0).toString()),bookInfo.statParams,null,(itemData.cid?:0).toString()){
            override fun collect(data: DataSet?) {
                super.collect(data)
                data?.put("pdid","selection_page")
            }
        }
       StatisticsBinder.bindStatistical(hotBookView,hotBookStat)
        // Views bookPartView0 to bookPartView3 take books 1 to 4, since book 0 is the featured
        // one.
        for( i in 0 until 4){
            val bookView= holder.getView(ResourceUtil.getIdResId(activity,"bookPartView"+i)) as VerBookPartSecondView
            val bookInfo=bookList[i+1]
            bookView.setPartViewModel(buildSecondPartModel(bookInfo))
            bookView.setOnClickListener {
                BookstoreServiceImpl.openBookDetail(activity,bookInfo.cbId?:0L,false)
                EventTrackAgent.onClick(it)
            }

            val bookStat= object : AppStaticBookStat("module", AppStaticUtils.buildBidJson((bookInfo.cbId?:0).toString()),bookInfo.statParams,null,(itemData.cid?:0).toString()){
                override fun collect(data: DataSet?) {
                    super.collect(data)
                    data?.put("pdid","selection_page")
                }
            }
            StatisticsBinder.bindStatistical(bookView,bookStat)
        }
        return true
    }

    override fun isEnabled(): Boolean {
        val bookList= itemData.bookList?: return false
        return bookList.size>4
    }

    override fun getLayoutId(): Int {
        return R.layout.xx_layout_bookstore_hor1_hor4
    }
    /**
     * Chooses one of three second lines: a non-empty reason becomes desc; failing that, up to two
     * tag names joined by a middle dot become tagDesc; failing that, cate3Name becomes tagDesc.
     * desc and tagDesc are never both set.
     */
    private fun buildSecondPartModel(bookInfo: BookInfo?):VerBookPartSecondModel{
        val desc:String?
        val tagDesc:String?
        if(!TextUtils.isEmpty(bookInfo?.reason)){
            desc=bookInfo?.reason!!
            tagDesc=null
        }else if(!bookInfo?.tagList.isNullOrEmpty()){
            desc=null
            var tagList=bookInfo?.tagList
            // Only the first two tags are kept, so tags A, B and C leave the list A, B.
            if((tagList?.size?:0)>2){
                tagList=tagList?.subList(0,2)
            }
            var tagListStr=""
            tagList?.forEach {
                val tag= it
                tagListStr+="${tag.tagName}·"
            }
            // Every name was followed by a middle dot, so the last character is cut: A and B build
            // "A·B·" and end as "A·B".
            tagDesc= when{
                tagListStr.contains('·')-> tagListStr.substring(0, tagListStr.length-1)
                else -> tagListStr
            }

        }else{
            desc=null
            tagDesc= bookInfo?.cate3Name
        }
        return VerBookPartSecondModel(
            UniteCover.getMatchIconUrlByBid(bookInfo?.cbId?:0L),
            bookInfo?.bookName,
            desc,
            tagDesc,
            bookInfo?.cornerMark)
    }
}
