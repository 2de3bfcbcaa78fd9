/*
 * Binds one recommendation card in a homepage detail list, showing a poster image, recommendation
 * time, recommender, description, book cover, title, subtitle and a row of honor and tag chips.
 * bindItem is the entry point the list framework calls with a view holder. It fills each view from
 * the item data, makes the cover and the card open the book detail page, and then attaches the
 * tags and statistics. A long press on the poster opens a save dialog. Confirming it captures the
 * poster, stamps a title and logo watermark on it, writes the bitmap on an IO task, and saves it
 * to the album on the UI thread with a toast for the result.
 */
package com.xx.reader.homepage.detail.viewbinditems

import android.app.Activity
import android.graphics.BitmapFactory
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.qq.reader.common.Init
import com.qq.reader.common.stat.spider.AppStaticUtils
import com.qq.reader.common.utils.StringFormatUtil
import com.qq.reader.common.utils.UniteCover
import com.qq.reader.pageframe.BaseCommonViewBindItem
import com.qq.reader.pageframe.CommonViewHolder
import com.qq.reader.statistics.EventTrackAgent
import com.qq.reader.statistics.StatisticsBinder
import com.qq.reader.view.ReaderToast
import com.qq.reader.view.LimitFlowLayout
import com.qq.reader.view.capture.CaptureViewUtil
import com.xx.reader.MainBridge
import com.xx.reader.R
import com.xx.reader.ReaderApplication
import com.xx.reader.homepage.detail.RecommendCardDetailBean
import com.xx.reader.homepage.detail.XXHomePageSaveImageDialog
import com.xx.reader.homepage.poster.XXHomePageShare
import com.xx.reader.utils.BitmapUtil
import com.xx.reader.utils.OnSaveBitmapCallBack
import com.xx.reader.utils.WaterMaskUtil
import com.ixlefen.component.imageloader.YWImageLoader
import com.ixlefen.component.task.ordinal.ReaderIOTask
import com.ixlefen.component.task.ReaderTaskHandler
import java.io.File

class XXHomePageDetailRecommendItem(bean : RecommendCardDetailBean? = null) : BaseCommonViewBindItem<RecommendCardDetailBean>(bean) {

    /**
     * This is a non-null view of itemData, so the helpers read fields without a null check. The
     * getter reads itemData on every access, so it always follows the latest bound data.
     */
    private val bean: RecommendCardDetailBean get() = itemData

    /**
     * Capture and watermarking run on the calling thread, which is the UI thread when this is
     * reached from the dialog listener; only the file write moves to the IO task. Each
     * WaterMaskUtil call returns a bitmap that replaces the previous one, so the logo is stamped
     * on top of the image that already has the text mark.
     */
    private fun saveImage(view : View,activity: Activity,title: String?){
        var albumBitmap = CaptureViewUtil.captureWrapContentView(view)
        var logoBitmap = BitmapFactory.decodeResource(activity.resources,R.drawable.xx_home_logo_icon)
        albumBitmap = WaterMaskUtil.addTextWaterMask(albumBitmap,title,8,Color.parseColor("#FFFFFF"),65,6)
        albumBitmap = WaterMaskUtil.addWaterMask(albumBitmap,logoBitmap,8,3)
        // The album save needs the written file, so it runs inside the same task only after
        // saveBitmap and createShareFile have returned, both using the same fixed name.
        ReaderTaskHandler.getInstance().addTask(object :ReaderIOTask(){
            override fun run() {
                super.run()
                XXHomePageShare.saveBitmap(albumBitmap,"test_image")
                val file = XXHomePageShare.createShareFile("test_image")
                // The album save and its toasts are posted to the activity's UI thread. The toasts
                // are built with the application context rather than the activity.
                activity.runOnUiThread { BitmapUtil.saveImageToAlbum(activity,file,object : OnSaveBitmapCallBack{
                    override fun onSaveFailed() {
                        ReaderToast.makeTextWithMessage(ReaderApplication.getApplicationImp(),"保存图片失败，请重试",0).show()
                    }

                    override fun onSaveSuccess(file: File) {
                        ReaderToast.makeTextWithMessage(ReaderApplication.getApplicationImp(),"保存图片成功",0).show()
                    }

                }) }
            }
        })
    }

    /**
     * Both listeners dismiss the dialog, but only the card listener goes on to saveImage, passing
     * the same view and title through.
     */
    private fun showSaveDialog(view: View,activity: Activity,title: String?){
        val saveDialog = XXHomePageSaveImageDialog(activity)
        saveDialog.setOnCancelListener {
            saveDialog.dismiss()
        }
        saveDialog.setOnCardListener {
            saveDialog.dismiss()
            saveImage(view,activity,title)
        }
        saveDialog.show()
    }

    /**
     * The block reads bean when it runs, reporting the book id through buildBidJson and the
     * recommend id as a string.
     */
    private fun bindStatistics(holder:CommonViewHolder){
        StatisticsBinder.bindStatistical(holder.getView<View>(R.id.detail_recommend_item_container)) {
            //添加key,value
            it.setData("dt", "bid")
            it.setData("x2", "2")
            it.setData("x5", AppStaticUtils.buildBidJson(bean.cbid))
            it.setData("cl", bean.recommendId.toString())
        }
    }

    /**
     * Honors are added before tags, so honor chips always come first. Entries with a null name are
     * dropped. If both lists end up empty, the layout is hidden and keeps its old children.
     */
    private fun bindTags(holder : CommonViewHolder,activity: FragmentActivity){
        val bookTagView = holder.getView<LimitFlowLayout>(R.id.detail_recommend_item_book_tags)
        val honors = ArrayList<String>()
        bean.honors?.forEach { honor->
            honor.name?.let{ honors.add(it) }
        }
        val tags = ArrayList<String>()
        bean.tags?.forEach { tag->
            tag.name?.let { tags.add(it) }
        }
        if (honors.isEmpty() && tags.isEmpty()){
            bookTagView.visibility = View.GONE
            return
        }
        // Without this, binding again would append new chips after the ones already in the layout.
        bookTagView.removeAllViews()
        honors.forEach { tag->
            val view = LayoutInflater.from(activity).inflate(R.layout.xx_layout_homepage_detail_honor_item,null,false)
            view.findViewById<TextView>(R.id.detail_honor_item).text = tag
            bookTagView.addView(view)
        }
        tags.forEach { tag->
            val view = LayoutInflater.from(activity).inflate(R.layout.xx_layout_homepage_detail_tag_item,null,false)
            view.findViewById<TextView>(R.id.detail_tag_item).text = tag
            bookTagView.addView(view)
        }
        bookTagView.visibility = View.VISIBLE
    }

    /**
     * Each part that is present is followed by a middle dot, except the word count. For example,
     * author "A", finished 1 and totalWords 120000 give "A·完结·" followed by the formatted count
     * and "字". If totalWords is null, the string ends with a dot, and if all three fields are null
     * it is empty.
     */
    private fun buildSubtitle() : String{
        val subtitle = StringBuilder("")
        bean.author?.let {
            subtitle.append(it)
            subtitle.append("·")
        }
        val finished = bean.finished
        if (finished != null) {
            // Any value other than 1, including 0, gives the 连载 label.
            if (finished.toInt() == 1){
                subtitle.append("完结")
            }else{
                subtitle.append("连载")
            }
            subtitle.append("·")
        }
        bean.totalWords?.let {
            subtitle.append(StringFormatUtil.formatWordCount(it.toLong()))
            subtitle.append(("字"))
        }
        return subtitle.toString()
    }

    /**
     * A null or empty recommender returns an empty string, so the view is cleared instead of
     * showing the label alone. Otherwise the result is the label resource, a full-width colon and
     * the name.
     */
    private fun buildRecommender() : String{
        val recommender = bean?.recommender
        if (recommender.isNullOrEmpty()){
            return ""
        }
        return Init.applicationContext.resources.getString(R.string.homepage_detail_recommender) + "：$recommender"
    }

    /**
     * The result is the label resource, two spaces and recommendTime as it is, and it fills the
     * title view.
     */
    private fun buildRecommendTime() : String{
        return Init.applicationContext.resources.getString(R.string.homepage_detail_recommend)+"  "+bean.recommendTime
    }

    override fun getLayoutId(): Int {
        return R.layout.xx_layout_homepage_detail_recommend_item
    }

    override fun bindItem(holder: CommonViewHolder, activity: FragmentActivity): Boolean {
        val iconImage = holder.getView<ImageView>(R.id.detail_recommend_item_poster)
        YWImageLoader.displayImageWithPlaceholder(iconImage, bean.recommendImage,R.drawable.xx_recommend_detail_default_background)
        // Returning true consumes the long press.
        iconImage.setOnLongClickListener {
            showSaveDialog(iconImage,activity,bean.title)
            true
        }
        holder.getView<TextView>(R.id.detail_recommend_item_title).text = buildRecommendTime()
        holder.getView<TextView>(R.id.detail_recommend_item_recommender).text = buildRecommender()
        holder.getView<TextView>(R.id.detail_recommend_item_introduce).text = bean.recommendDesc
        val bookIcon = holder.getView<ImageView>(R.id.detail_recommend_item_book_cover)
        // The cover URL is built from cbid converted to Long. When cbid is null, the loader
        // receives null instead.
        YWImageLoader.loadImage(bookIcon,
            bean.cbid?.let {
                UniteCover.getCoverUrl(it.toLong())
            } )
        // The cover and the whole card open the same book detail page. A null cbid skips
        // navigation, but the click is still recorded with EventTrackAgent.
        holder.getView<View>(R.id.detail_recommend_item_book_cover_container)
            .setOnClickListener {
                bean.cbid?.let {
                    MainBridge.jumpToBookDetail(activity, it.toLong(), null)
                }
                EventTrackAgent.onClick(it)
            }
        holder.getView<TextView>(R.id.detail_recommend_item_book_title).text = bean.title
        holder.getView<TextView>(R.id.detail_recommend_item_book_desc).text = buildSubtitle()
        holder.getView<View>(R.id.detail_recommend_item_container)
            .setOnClickListener {
                bean.cbid?.let {
                    MainBridge.jumpToBookDetail(activity, it.toLong(), null)
                }
                EventTrackAgent.onClick(it)
            }
        // Tags and statistics are bound last, after all the text and image views are filled.
        bindTags(holder,activity)
        bindStatistics(holder)
        return true
    }
}
