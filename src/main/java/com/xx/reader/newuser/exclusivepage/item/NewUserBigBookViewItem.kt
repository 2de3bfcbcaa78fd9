/*
 * Binds a new-user exclusive column to a card with one large featured book and up to two rows of
 * three small books. bindItem looks up the views from the holder and stores the activity, then
 * bindContent fills the views from data.bookList. Index 0 fills the big card, indices 1–3 fill the
 * first small row and indices 4–6 fill the second, and each row is built only when the list is
 * long enough. Every card binds click statistics with the column id and its book id, and a click
 * opens the book's detail page through MainBridge and reports the click to EventTrackAgent. The
 * view fields and activity are set in bindItem and read by bindContent and the click handlers, so
 * bindItem must run first.
 */
package com.xx.reader.newuser.exclusivepage.item

import android.app.Activity
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentActivity
import com.qq.reader.common.stat.StatisticsUtils
import com.qq.reader.common.utils.UniteCover
import com.qq.reader.pageframe.BaseCommonViewBindItem
import com.qq.reader.pageframe.CommonViewHolder
import com.qq.reader.statistics.EventTrackAgent
import com.qq.reader.statistics.StatisticsBinder
import com.qq.reader.statistics.data.DataSet
import com.qq.reader.statistics.hook.view.HookLinearLayout
import com.xx.reader.MainBridge
import com.xx.reader.R
import com.xx.reader.ReaderApplication
import com.xx.reader.newuser.exclusivepage.bean.NewUserExclusiveBook
import com.xx.reader.newuser.exclusivepage.bean.NewUserExclusiveColumnInfo
import com.ixlefen.baseutil.YWCollectionUtil
import com.ixlefen.baseutil.YWNumberFormatter
import com.ixlefen.baseutil.YWResUtil
import com.ixlefen.component.imageloader.YWImageLoader

class NewUserBigBookViewItem(data:NewUserExclusiveColumnInfo): BaseCommonViewBindItem<NewUserExclusiveColumnInfo>(data) {
    private var firstBookLayout: ConstraintLayout? = null
    private var titleImage: ImageView? = null
    private var coverImage: ImageView? = null
    private var firstBookName: TextView? = null
    private var firstReadNum: TextView? = null
    private var firstReadNumDesc: TextView? = null
    private var firstBookIntro: TextView? = null
    private var likeIntro: TextView? = null
    private var cornerTagView: TextView? = null
    private var firstSmallBookLine: LinearLayout? = null
    private var secondSmallBookLine: LinearLayout? = null
    /**
     * Set in bindItem and read by the click handlers; while it is null, a click skips navigation
     * but is still tracked.
     */
    private var activity:Activity? = null

    /**
     * All fields are reassigned on every bind, so they point at the current holder's views; this
     * always returns true.
     */
    override fun bindItem(holder: CommonViewHolder, activity: FragmentActivity): Boolean {
        firstBookLayout = holder.getView(R.id.xx_layout_master_piece_first_book_content_line) as ConstraintLayout?
        titleImage = holder.getView(R.id.xx_layout_master_piece_line_title_img) as ImageView?
        coverImage = holder.getView(R.id.xx_layout_master_piece_line_img) as ImageView?
        cornerTagView = holder.getView(R.id.xx_layout_master_piece_item_tag) as TextView?
        firstBookName = holder.getView(R.id.xx_layout_master_piece_first_book_name) as TextView?
        firstReadNum = holder.getView(R.id.xx_layout_master_piece_first_read_num) as TextView?
        firstReadNumDesc = holder.getView(R.id.xx_layout_master_piece_first_read_num_des) as TextView?
        firstBookIntro = holder.getView(R.id.xx_layout_master_piece_first_book_content) as TextView?
        likeIntro = holder.getView(R.id.xx_layout_master_piece_like_intro) as TextView?
        firstSmallBookLine = holder.getView(R.id.xx_layout_master_piece_line_first_small_book_line) as LinearLayout?
        secondSmallBookLine = holder.getView(R.id.xx_layout_master_piece_line_second_small_book_line) as LinearLayout?
        this.activity = activity
        // Must come after the lookups and the activity assignment above, because bindContent reads
        // those fields.
        bindContent()
        return true
    }

    fun getItemView(): View? {
        // Returns null when viewHolderRef is null or no longer holds a holder.
        return viewHolderRef?.get()?.itemView
    }

    override fun getLayoutId(): Int {
        return R.layout.xx_layout_master_piece_line_modern_romance
    }

    /**
     * 绑定统计数据
     */
    fun bindStatistics(view:View,bid:String,cLid:String){
        // The binder hands this lambda a DataSet, and fillClickStat fills it with this card's
        // fields.
        StatisticsBinder.bindStatistical(view) {
            fillClickStat(cLid , bid,it)
        }
    }

    /**
     * 整理点击事件统计数据
     */
    private fun fillClickStat(cLid:String,bid:String,dataSet: DataSet) {
        // Every card gets the same page, type and id-type keys; only cl (column id) and x5 (a JSON
        // built from the book id) differ per card.
        dataSet.put("pdid","newuser_firstopen_page")
        dataSet.put("dt","button")
        dataSet.put("did","bid")
        dataSet.put("x2","2")
        dataSet.put("cl",cLid)
        dataSet.put("x5", StatisticsUtils.buildBidJson(bid))
    }

    fun getColumnId():Int?{
        // Null when the column data has no cId.
        return data.cId
    }

    private fun bindContent(){
        // A null cId becomes the text "null" here, and that text is what is sent as cl.
        val cLid = data?.cId.toString()
        val bookList = data?.bookList
        // With an empty or null list nothing in the card is updated, including the title image and
        // both small rows.
        if(bookList.isNullOrEmpty()){
            return
        }

        YWImageLoader.displayImageSized(titleImage, data?.bgUrl)

        // The list is non-empty at this point, so index 0 is in range.
        val firstBook = YWCollectionUtil.getOrNull(bookList,0)
        // The cover URL is built only when cbId is non-null; otherwise null is passed to the
        // loader.
        YWImageLoader.displayImageSized(coverImage, firstBook?.cbId?.let { UniteCover.getCoverUrl(it) })

        // The tag is hidden for both null and empty corner marks, and shown with its text
        // otherwise.
        if(TextUtils.isEmpty(firstBook?.cornerMark)){
            cornerTagView?.visibility = View.GONE
        }else{
            cornerTagView?.visibility = View.VISIBLE
            cornerTagView?.text = firstBook?.cornerMark
        }

        firstBookName?.text = firstBook?.bookName
        firstBookIntro?.text = firstBook?.intro

        if(TextUtils.isEmpty(firstBook?.recWords)){
            likeIntro?.visibility = View.GONE
        }else{
            likeIntro?.visibility = View.VISIBLE
            likeIntro?.text = firstBook?.recWords
        }

        // The read count and its description show only at 10000 or more; 9999 hides both, while
        // 12345 shows the formatted count.
        val statNum = firstBook?.statNum
        if(statNum != null && statNum >= 10000){
            firstReadNum?.visibility = View.VISIBLE
            firstReadNumDesc?.visibility = View.VISIBLE
            firstReadNum?.text = YWNumberFormatter.formatCount(firstBook?.statNum)
        }else{
            firstReadNum?.visibility = View.GONE
            firstReadNumDesc?.visibility = View.GONE
        }

        // The listener captures the firstBook from this bind, so a later bind replaces it with the
        // new book.
        firstBookLayout?.setOnClickListener {
            onFirstBookClick(firstBook,this,it)
        }

        firstBookLayout?.let {
            // A null cbId is sent as the text "null".
            bindStatistics(it,firstBook?.cbId.toString(),cLid)
        }



        // 第一行小卡
        if(bookList.size >= 4){
            // Cleared first so that rebinding replaces the row instead of stacking a second copy.
            firstSmallBookLine?.removeAllViews()
            // A fresh container is created on each bind and holds the three small cards of this
            // row.
            val oneContainer = HookLinearLayout(ReaderApplication.getApplicationImp().applicationContext)
            for(i in 1 until 4){
                // Inflated with the application context and no parent; the layout params are
                // supplied when the item is added below.
                val item = View.inflate(
                    ReaderApplication.getApplicationImp().applicationContext,
                    R.layout.xx_layout_master_piece_small_item,
                    null
                )
                val bookName = item.findViewById<TextView>(R.id.xx_layout_master_piece_small_item_book_name)
                val intro = item.findViewById<TextView>(R.id.xx_layout_master_piece_small_item_intro)
                val cornerTag = item.findViewById<TextView>(R.id.xx_layout_master_piece_small_item_tag)
                val coverImg = item.findViewById<ImageView>(R.id.xx_layout_master_piece_small_item_img)
                // Always in range here because the size was checked to be at least 4.
                val book = YWCollectionUtil.getOrNull(bookList,i)
                bookName.text = book?.bookName
                if(TextUtils.isEmpty(book?.recWords)){
                    intro.visibility = View.GONE
                }else{
                    intro.visibility = View.VISIBLE
                    intro.text = book?.recWords
                }
                if(TextUtils.isEmpty(book?.cornerMark)){
                    cornerTag.visibility = View.GONE
                }else{
                    cornerTag.visibility = View.VISIBLE
                    cornerTag.text = book?.cornerMark
                }

                YWImageLoader.displayImageSized(coverImg, book?.cbId?.let { UniteCover.getCoverUrl(it) })

                // Weight 1 shares the row among the three cards; cards at indices 1 and 2 get a
                // 24dp right margin and the last card, index 3, gets none.
                val lp  = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT)
                lp.weight = 1f
                if(i != 3){
                    lp.setMargins(
                        0,0,
                        YWResUtil.getDimension2(
                            ReaderApplication.getApplicationImp().applicationContext,
                            R.dimen.common_dp_24
                        ).toInt(),0
                    )
                }
                // All three click handlers do the same thing, so the choice of handler for this
                // row does not change behavior.
                item.setOnClickListener {
                    onSecondGroupBookClick(book,this,it)
                }

                // The same element as book, read by direct index, which the size check keeps in
                // range.
                val second = bookList[i]
                bindStatistics(item,second?.cbId.toString(),cLid)

                oneContainer.addView(item,lp)
            }
            firstSmallBookLine?.addView(oneContainer)
        }else{
            // With fewer than 4 books the row is emptied, so no cards from a previous bind remain.
            firstSmallBookLine?.removeAllViews()
        }



        // 第二行小卡
        if(bookList.size >= 7){
            secondSmallBookLine?.removeAllViews()
            val twoContainer = HookLinearLayout(ReaderApplication.getApplicationImp().applicationContext)
            for(i in 4 until 7){
                val item = View.inflate(
                    ReaderApplication.getApplicationImp().applicationContext,
                    R.layout.xx_layout_master_piece_small_item,
                    null
                )
                val bookName = item.findViewById<TextView>(R.id.xx_layout_master_piece_small_item_book_name)
                val intro = item.findViewById<TextView>(R.id.xx_layout_master_piece_small_item_intro)
                val cornerTag = item.findViewById<TextView>(R.id.xx_layout_master_piece_small_item_tag)
                val coverImg = item.findViewById<ImageView>(R.id.xx_layout_master_piece_small_item_img)
                val book = YWCollectionUtil.getOrNull(bookList,i)
                bookName.text = book?.bookName
                if(TextUtils.isEmpty(book?.recWords)){
                    intro.visibility = View.GONE
                }else{
                    intro.visibility = View.VISIBLE
                    intro.text = book?.recWords
                }
                if(TextUtils.isEmpty(book?.cornerMark)){
                    cornerTag.visibility = View.GONE
                }else{
                    cornerTag.visibility = View.VISIBLE
                    cornerTag.text = book?.cornerMark
                }

                YWImageLoader.displayImageSized(coverImg, book?.cbId?.let { UniteCover.getCoverUrl(it) })

                val lp  = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT)
                lp.weight = 1f
                // The last card of this row, index 6, gets no right margin.
                if(i != 6){
                    lp.setMargins(
                        0,0,
                        YWResUtil.getDimension2(
                            ReaderApplication.getApplicationImp().applicationContext,
                            R.dimen.common_dp_24
                        ).toInt(),0
                    )
                }
                // Same behavior as the first-row handler: open the detail page if possible, then
                // track the click.
                item.setOnClickListener {
                    onFirstGroupBookClick(book,this,it)
                }

                val second = bookList[i]
                bindStatistics(item,second?.cbId.toString(),cLid)

                twoContainer.addView(item,lp)
            }
            secondSmallBookLine?.addView(twoContainer)
        }else{
            // With fewer than 7 books the row is emptied.
            secondSmallBookLine?.removeAllViews()
        }

    }

    /**
     * 大卡书籍点击
     */
    private fun onFirstBookClick(mainBook: NewUserExclusiveBook?,holder: NewUserBigBookViewItem,v:View?){
        // Navigation needs both a non-null cbId and a stored activity; the click is tracked even
        // when either is missing.
        mainBook?.cbId?.let {
            val activity = holder.activity ?: return@let
            MainBridge.jumpToBookDetail(activity, it ,"")
        }
        EventTrackAgent.onClick(v)
    }

    /**
     * 第二行小卡点击
     */
    private fun onFirstGroupBookClick(book: NewUserExclusiveBook?,holder: NewUserBigBookViewItem,v:View?){
        // Same logic as onFirstBookClick; here it serves the cards at indices 4–6.
        book?.cbId?.let {
            val activity = holder.activity ?: return@let
            MainBridge.jumpToBookDetail(activity, it ,"")
        }
        EventTrackAgent.onClick(v)
    }

    /**
     * 第一行小卡点击
     */
    private fun onSecondGroupBookClick(book: NewUserExclusiveBook?,holder: NewUserBigBookViewItem,v:View?){
        // Same logic as onFirstBookClick; here it serves the cards at indices 1–3.
        book?.cbId?.let {
            val activity = holder.activity ?: return@let
            MainBridge.jumpToBookDetail(activity, it ,"")
        }
        EventTrackAgent.onClick(v)
    }
}
