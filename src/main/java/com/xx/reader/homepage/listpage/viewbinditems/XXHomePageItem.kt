/*
 * Binds one home page recommendation card. bindItem fills the poster, the today badge, the cover,
 * the title, the author line and the recommendation text from itemData, then wires the share
 * button, the bookshelf button, the card click and the statistics. The click handlers live in the
 * companion object and receive the item itself, so they read itemData when the click happens
 * rather than at bind time. Share builds an XXShareInfo and shows it, the shelf button adds the
 * book to or removes it from the bookshelf and redraws itself through refreshShelfState on
 * success, and the card click opens the reader. itemData is dereferenced with !! throughout, so it
 * must be set before binding.
 */
package com.xx.reader.homepage.listpage.viewbinditems

import android.annotation.SuppressLint
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity

import com.bumptech.glide.Glide
import com.qq.reader.common.stat.spider.AppStaticButtonStat
import com.qq.reader.common.stat.spider.AppStaticUtils
import com.qq.reader.common.utils.StringFormatUtil
import com.qq.reader.common.utils.UniteCover
import com.qq.reader.pageframe.BaseCommonViewBindItem
import com.qq.reader.pageframe.CommonViewHolder
import com.qq.reader.statistics.EventTrackAgent
import com.qq.reader.statistics.StatisticsBinder
import com.qq.reader.statistics.data.DataSet
import com.qq.reader.view.ReaderToast
import com.xx.reader.R
import com.xx.reader.ReaderApplication
import com.xx.reader.api.listener.IBookShelfListener
import com.xx.reader.bookshelf.api.IBookshelfApi
import com.xx.reader.bookshelf.db.BookmarkHandle
import com.xx.reader.bookshelf.db.OnlineTagHandle
import com.xx.reader.common.ui.widget.PushDialog
import com.xx.reader.homepage.listpage.RecommendCardBean
import com.xx.reader.homepage.poster.XXHomePageShare
import com.xx.reader.homepage.poster.bean.XXShareInfo
import com.xx.reader.reader.api.IReaderApi
import com.xx.reader.reader.api.StartParams
import com.ixlefen.baseutil.YWResUtil
import com.ixlefen.component.imageloader.YWImageLoader
import com.ixlefen.component.rdm.RDM
import com.ixlefen.component.router.YWRouter

import java.util.HashMap

import org.json.JSONException
import org.json.JSONObject

/**
 * 描述 首页单个卡片元素
 */
class XXHomePageItem(bean:RecommendCardBean? = null) : BaseCommonViewBindItem<RecommendCardBean?>(bean){

    override fun getLayoutId(): Int {
        return R.layout.xx_layout_homepage_item
    }


    @SuppressLint("ClickableViewAccessibility")
    override fun bindItem(holder: CommonViewHolder, activity: FragmentActivity): Boolean {

        // Glide loads recommendImage and shows the default recommend background until the image
        // arrives.
        holder.getView<ImageView>(R.id.homepage_item_background_poster).run {
            Glide.with(this)
                .load(itemData!!.recommendImage)
                .placeholder(YWResUtil.getDrawable2(holder.getView<ImageView>(R.id.homepage_item_background_poster).context,R.drawable.xx_recommend_default_background))
                .into(this)
        }
        //今日推荐标签
        holder.getView<ImageView>(R.id.homepage_item_today_recommend).run {
            // The badge shows only when today is exactly true; both null and false hide it.
            if(itemData!!.today == true){
                visibility = View.VISIBLE
            }else{
                visibility = View.GONE
            }
        }

        holder.getView<ImageView>(R.id.homepage_item_book_cover).run {
            // Without a cbid, the loader gets a null URL. toLong throws if cbid is not numeric.
            YWImageLoader.loadImage(this, if (itemData!!.cbid != null) UniteCover.getCoverUrl(itemData!!.cbid!!.toLong()) else null)
        }
        holder.getView<TextView>(R.id.homepage_item_book_title).run {
            text = itemData!!.title
        }
        holder.getView<TextView>(R.id.homepage_item_book_desc).run {
            text = buildAuthorInfo()
        }
        holder.getView<TextView>(R.id.homepage_item_book_introduce).run {
            text = itemData!!.recommendDesc
        }


        //绑分享配置
        bindShareClick(holder, activity)
        //绑加入书架配置
        bindAddShelfClick(holder, activity)
        //绑点击配置
        bindCardClick(holder, activity)
        //绑定统计
        bindStatistics(holder)
        return true
    }

    companion object{
        /**
         * Null fields become empty strings. The role text joins the intros of the first two roles
         * with "X": intros "A" and "B" give "AXB", one role gives "A", and no roles give "". Any
         * roles after the second are ignored.
         */
        private fun onShareClick(item: XXHomePageItem,activity: FragmentActivity,it:View){
            val shareInfo = XXShareInfo()
            shareInfo.title = item.itemData!!.title ?: ""
            shareInfo.imageUrl = item.itemData!!.recommendImage ?: ""
            shareInfo.bid = item.itemData!!.cbid ?: ""
            shareInfo.author = item.itemData!!.author ?: ""
            shareInfo.recommendDes = item.itemData!!.recommendDesc ?: ""
            val roleBuilder = StringBuilder("")
            if ((item.itemData!!.roles?.size ?: 0) > 0) {
                roleBuilder.append(item.itemData!!.roles?.get(0)?.intro ?: "")
            }
            if ((item.itemData!!.roles?.size ?: 0) > 1) {
                roleBuilder.append("X").append(item.itemData!!.roles?.get(1)?.intro ?: "")
            }
            shareInfo.roleSettings = roleBuilder.toString()
            shareInfo.shareBookUrl = item.itemData!!.recDetailUrl ?: ""
            shareInfo.careId = item.itemData!!.recommendId.toString()
            shareInfo.type = 0
            XXHomePageShare.showShareInfo(activity, shareInfo)
            EventTrackAgent.onClick(it)
        }
        /**
         * The shelf state is read at click time. Removal goes through BookmarkHandle, while adding
         * goes through the IBookshelfApi provider and is skipped when that provider is absent.
         */
        private fun onAddShelfClick(item: XXHomePageItem,holder:CommonViewHolder,activity: FragmentActivity,it:View){
            val bookId = item.itemData!!.cbid
            val hasAdd = if(bookId!= null) {
                item.isInBookshelf(bookId)
            } else {
                null
            }

            // hasAdd is null when cbid is null, so that case takes the add branch with book id 0.
            if(hasAdd == true){
                BookmarkHandle.getInstance().deleteBookmark(item.itemData!!.cbid, object : BookmarkHandle.IDeleteBookmark{
                    override fun onFail() {
                        ReaderToast.makeTextWithMessage(ReaderApplication.getApplicationImp(), ReaderApplication.getApplicationImp().getString(R.string.dialog_readfailed_title),Toast.LENGTH_SHORT).show()
                    }
            
                    override fun onSuccess() {
                        refreshShelfState(item,holder)
                        ReaderToast.makeTextWithMessage(ReaderApplication.getApplicationImp(), ReaderApplication.getApplicationImp().getString(R.string.bookshelf_remove_book), Toast.LENGTH_SHORT).show()
                    }
                })
            }else{
                YWRouter.getProvider(IBookshelfApi::class.java)?.run {
                    addToBookshelf(item.itemData!!.cbid?.toLong() ?: 0L, object : IBookShelfListener {
                        override fun onSuccess() {
                            // The add callbacks run on the UI thread. There they show the toast,
                            // redraw the shelf button and show the PushDialog.
                            activity.runOnUiThread {
                                ReaderToast.makeTextWithMessage(activity, "已加入书架", Toast.LENGTH_SHORT).show()
                                refreshShelfState(item,holder)
                                val pushDialog = PushDialog.newInstance(1, "0")
                                pushDialog.show(activity.supportFragmentManager, "PushDialog")
                            }
                        }

                        override fun onFail() {
                            activity.runOnUiThread {
                                ReaderToast.makeTextWithMessage(
                                    ReaderApplication.getApplicationImp(),
                                    ReaderApplication.getApplicationImp().getString(R.string.dialog_readfailed_title),
                                    Toast.LENGTH_SHORT
                                ).show()
                            }
                        }
                    })
                }
            }

            // The click is reported immediately, before the asynchronous add or delete result
            // arrives.
            EventTrackAgent.onClick(it)
        }
        private fun onCardClick(item: XXHomePageItem,activity: FragmentActivity,it:View){
            //点击
            Log.i("MyGesture","onSingleTapConfirmed")
            // A book with an online tag is opened with chapter and offset -1, which openReader
            // does not set, so StartParams keeps its defaults. Without a tag, the book opens with
            // chapter 1 and offset 1.
            val onlineTag = OnlineTagHandle.getInstance().getOnlineTag(item.itemData!!.cbid)
            if (onlineTag != null) {
                item.openReader(
                    activity,
                    item.itemData!!.cbid,
                    -1,
                    -1
                )
            } else {
                item.openReader(
                    activity,
                    item.itemData!!.cbid,
                    1,
                    1
                )
            }
            RDM.stat("event_A800", item.buildStatParams(),activity)
            EventTrackAgent.onClick(it)
        }
        /**
         * Records the card type "recommend_card", the bid JSON under x5 and recommendId under cl.
         * buildStatParams sends the same keys plus pdid for the RDM event.
         */
        private fun fillCardStats(
            item: XXHomePageItem,
            set: DataSet
        ){
            set.put("dt","recommend_card")
            set.put("x2","3")
            set.put("x5", AppStaticUtils.buildBidJson(item.itemData!!.cbid))
            set.put("cl",item.itemData!!.recommendId.toString())
        }

        /**
         * Called from the shelf callbacks to redraw the button after the bookshelf has changed.
         */
        fun refreshShelfState(item: XXHomePageItem, holder: CommonViewHolder){
            item.bindShelfButton(holder)
        }
    }

    private fun bindCardClick(holder: CommonViewHolder, activity: FragmentActivity) {
        holder.getView<View>(R.id.homepage_card).setOnClickListener(View.OnClickListener {
            onCardClick(this,activity,it)
        })
    }

    /**
     * A book counts as on the shelf when a bookmark exists for its id.
     */
    private fun isInBookshelf(bookId: String):Boolean{
        return BookmarkHandle.getInstance().getBookmark(bookId) != null
    }

    /**
     * When the book is on the shelf, the button shows "已在书架" in the muted colour; otherwise it
     * shows "加入书架". A null cbid counts as not added. The button's statistics binding is rebuilt
     * each time, so is_add follows the current state.
     */
    private fun bindShelfButton(holder: CommonViewHolder){
        val bookId = itemData!!.cbid
        val hasAdd = if(bookId!= null) {
            isInBookshelf(bookId)
        } else {
            null
        }


        holder.getView<ImageView>(R.id.homepage_item_book_add_shelf_img)
            .run {
                if(hasAdd == true){
                    setImageResource(R.drawable.xx_ic_recommend_has_add_bookshelf)
                }else{
                    setImageResource(R.drawable.xx_ic_recommend_add_bookshelf)
                }
            }

        holder.getView<TextView>(R.id.homepage_item_book_add_shelf)
            .run {
                if(hasAdd == true){
                    text = "已在书架"
                    setTextColor(
                        ContextCompat.getColor(
                            context,
                            R.color.neutral_content_medium_p48
                        )
                    )
                }else{
                    text = "加入书架"
                    setTextColor(
                        ContextCompat.getColor(
                            context,
                            R.color.neutral_content
                        )
                    )
                }
            }
        StatisticsBinder.bindStatistical(
            holder.getView<View>(R.id.homepage_item_book_add_shelf_container),
            AppStaticButtonStat("add_bookshelf", buildShelfStatJson())
        )
    }

    /**
     * Draws the current shelf state first, then attaches the toggle listener.
     */
    private fun bindAddShelfClick(holder: CommonViewHolder, activity: FragmentActivity) {
        bindShelfButton(holder)

        holder.getView<View>(R.id.homepage_item_book_add_shelf_container).setOnClickListener(View.OnClickListener {
            onAddShelfClick(this,holder,activity,it)
        })
    }

    private fun bindShareClick(holder: CommonViewHolder, activity: FragmentActivity) {
        holder.getView<TextView>(R.id.homepage_item_book_share).setOnClickListener(View.OnClickListener {
            onShareClick(this,activity,it)
        })
    }

    private fun bindStatistics(holder: CommonViewHolder){
        StatisticsBinder.bindStatistical(holder.getView<View>(R.id.homepage_card)) { dataSet: DataSet ->
           fillCardStats(this,dataSet)
        }
        StatisticsBinder.bindStatistical(
            holder.getView<View>(R.id.homepage_item_book_share),
            AppStaticButtonStat("share", AppStaticUtils.buildBidJson(itemData!!.cbid))
        )
    }




    private fun buildShelfStatJson(): String {
        val jsonObject = JSONObject()
        try {
            jsonObject.put("bid", itemData!!.cbid)
            // is_add is 0 when the book is already on the shelf, since a click would remove it,
            // and 1 otherwise.
            jsonObject.put("is_add",if(itemData!!.cbid != null && isInBookshelf(itemData!!.cbid!!))0 else 1)

            //add_bookshelf
            //1加入书架（未添加）
            //0从书架移除（已添加）

        } catch (e: JSONException) {
            e.printStackTrace()
        }
        return jsonObject.toString()
    }

    /**
     * Joins author, serial status and word count, with "·" after the author and after the status.
     * For example, author "A", finished 1 and a word count give "A·完结·", then the formatCount
     * text, then "字". Any other finished value gives "连载". Null fields are skipped, so without a
     * word count the string ends in "·".
     */
    private fun buildAuthorInfo(): String {
        val result = StringBuilder("")
        itemData!!.run {

            author?.let {
                result.append(it).append("·")
            }

            finished?.let {
                var str = "连载"
                if (it == 1) {
                    //完结
                    str = "完结"
                }
                result.append(str).append("·")
            }
            if (null != totalWords) {
                result.append(StringFormatUtil.formatCount((totalWords ?: 0).toLong()))
                    .append("字")
            }
        }
        return result.toString()
    }

    private fun buildStatParams(): Map<String,String> {
        val map: MutableMap<String, String> = HashMap()
        map["pdid"] = "home_page"

        map["dt"] = "recommend_card"
        map["cl"] = itemData!!.recommendId.toString()
        map["x2"] = "3"
        map["x5"] = AppStaticUtils.buildBidJson(itemData!!.cbid)

        return map
    }
    private fun openReader(
        activity: FragmentActivity,
        bookId: String?,
        chapterIndex: Int,
        offset: Long
    ) {
        val startParams = StartParams()
        // bookId is set only for a non-empty, all-digit string; otherwise StartParams keeps its
        // default.
        if (!bookId.isNullOrEmpty() && TextUtils.isDigitsOnly(bookId)) {
            startParams.bookId = bookId?.toLong()
        }
        // Chapter and offset values of zero or less are not set.
        if (chapterIndex > 0) {
            startParams.chapterSeq = chapterIndex
        }
        if (offset > 0) {
            startParams.offset = offset
        }
        // Nothing opens when no IReaderApi provider is registered.
        YWRouter.getProvider(IReaderApi::class.java)?.let {
            it.startReader(activity, startParams)
        }

    }

}
