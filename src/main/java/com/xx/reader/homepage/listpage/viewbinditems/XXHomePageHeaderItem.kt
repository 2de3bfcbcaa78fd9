/*
 * Builds a horizontal strip of recommendation columns for the home page header. bindItem inflates
 * one column view for each RecommendColumnBean into the container and fills in its background,
 * name, intro and up to three book covers. Tapping a cover goes to openBook, which opens that
 * book's detail page. Tapping anywhere else on the column goes to openColumnUrl, which runs the
 * column's qurl. Both handlers report the tapped view to EventTrackAgent, and fillColumnStats
 * supplies the statistics data, which is bound to the column's first cover view.
 */
package com.xx.reader.homepage.listpage.viewbinditems

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentActivity

import com.qq.reader.common.qurl.URLCenter
import com.qq.reader.common.utils.NightModeUtil
import com.qq.reader.common.utils.UniteCover
import com.qq.reader.pageframe.BaseCommonViewBindItem
import com.qq.reader.pageframe.CommonViewHolder
import com.qq.reader.statistics.EventTrackAgent
import com.qq.reader.statistics.StatisticsBinder
import com.qq.reader.statistics.data.DataSet
import com.xx.reader.MainBridge
import com.xx.reader.R
import com.xx.reader.homepage.listpage.RecommendColumnBean
import com.ixlefen.baseutil.YWCommonUtil
import com.ixlefen.component.imageloader.YWImageLoader

/**
 * 描述 首页单个头部元素
 */
class XXHomePageHeaderItem(list: List<RecommendColumnBean>? = null) :BaseCommonViewBindItem<List<RecommendColumnBean>?>(list){


    override fun getLayoutId(): Int {
        return R.layout.xx_layout_homepage_header_item
    }

    /**
     * The item is enabled only when there are at least two columns. itemData must be non-null
     * here, or the !! throws.
     */
    override fun isEnabled(): Boolean {
        return itemData!!.size >= 2
    }

    override fun bindItem(holder: CommonViewHolder, activity: FragmentActivity): Boolean {
        val columnList = itemData!!
        //2个推荐位
        if(columnList.size < 2){
            // With fewer than two columns, nothing is bound and false is returned.
            return false
        }

        val container = holder.getView<LinearLayout>(R.id.viewContainer)
        // Clears the views from an earlier bind, because the holder can be reused and the loop
        // below only appends.
        container.removeAllViews()
        for ((index, columnInfo) in columnList.withIndex()) {
            val columnView = LayoutInflater.from(activity).inflate(R.layout.xx_layout_homepage_header_column_view,null) as ConstraintLayout?
            //bg
            columnView?.findViewById<ImageView>(R.id.background_poster)?.run {
                // Dark mode uses bgDarkUrl; otherwise bgUrl is used.
                YWImageLoader.loadImage(this,if (NightModeUtil.isDarkMode())columnInfo.bgDarkUrl else columnInfo.bgUrl)
            }
            //container
            val mainLayout = columnView?.findViewById<ConstraintLayout>(R.id.rlMain)
            mainLayout?.run {
                //cname
                findViewById<TextView>(R.id.tvName)?.text = columnInfo.cName
                //cIntro
                findViewById<TextView>(R.id.tvDeac)?.text = columnInfo.cIntro
            }
            //children
            val imaViewIds = arrayOf(R.id.ivCover0,R.id.ivCover1,R.id.ivCover2)
            for(imageViewIndex in imaViewIds.indices){
                // Stops at the number of books. With two books, index 2 > 2-1 breaks, so ivCover2
                // gets no image or listener. A null bookList gives -1, so no cover is set at all.
                if(imageViewIndex > (columnInfo.bookList?.size?:0)-1){
                    break
                }
                mainLayout?.run{
                    // When the book entry or its cbId is null, the cover URL is built from 0.
                    findViewById<ImageView>(imaViewIds[imageViewIndex])?.let { imageView ->
                        //cover
                        YWImageLoader.loadImage(imageView, UniteCover.getCoverUrl(columnInfo.bookList?.get(imageViewIndex)?.cbId ?: 0))
                        imageView.setOnClickListener {
                            openBook(activity,columnInfo,imageViewIndex,it)
                        }
                    }
                }
            }

            // The column's statistics are bound to its first cover view, not to the column root.
            // openColumnUrl then tracks the click on that same view.
            StatisticsBinder.bindStatistical(mainLayout?.findViewById(imaViewIds[0])){ dataSet ->
                fillColumnStats(columnInfo,dataSet)
            }
            columnView?.setOnClickListener {
                openColumnUrl(activity,columnInfo,mainLayout?.findViewById(imaViewIds[0]),it!!)
            }

            // Every column gets a 16dp end margin, and only the first also gets a 16dp start
            // margin. This leaves 16dp before the first column and between each pair of columns.
            val layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
            )
            //首个大卡片，左边距+16dp
            if(index == 0){
                layoutParams.marginStart = YWCommonUtil.dpToPx(16f)
            }
            layoutParams.marginEnd = YWCommonUtil.dpToPx(16f)
            container.addView(columnView,layoutParams)
        }
        return true
    }

    companion object{
        private fun fillColumnStats(
            columnInfo: RecommendColumnBean,
            set: DataSet?
        ){
            set?.run {
                put("did","book_card")
                put("cl",columnInfo.cId.toString())
                put("x2","3")
            }
        }
        private fun openColumnUrl(activity: FragmentActivity,columnInfo:RecommendColumnBean,coverView:View?,it:View){
            try {
                // If excuteURL throws, trackClick is skipped and the exception is printed. The
                // click is still reported to EventTrackAgent below.
                URLCenter.excuteURL(activity, columnInfo.qurl)
                StatisticsBinder.trackClick(coverView)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            EventTrackAgent.onClick(it)
        }

        private fun openBook(activity: FragmentActivity,columnInfo: RecommendColumnBean,imageViewIndex : Int,it:View){
            // When the book entry or its id is missing, book id 0 is passed.
            MainBridge.jumpToBookDetail(activity, columnInfo.bookList?.get(imageViewIndex)?.cbId?.toLong() ?: 0,null)
            EventTrackAgent.onClick(it)
        }
    }
}
