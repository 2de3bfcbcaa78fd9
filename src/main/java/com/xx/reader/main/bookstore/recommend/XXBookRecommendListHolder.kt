/*
 * Binds one recommended book into a list row: loads its cover with rounded corners, fills title
 * and intro, shows at most one of three status tags from the corner mark, and builds a
 * dot-separated description line. bind must run again for each reused row, since it overwrites
 * every text, resets all tag visibility and replaces the click listener and statistics binding. A
 * click opens the book detail page and reports the click; the statistics binding attaches fixed
 * keys plus a JSON object holding the book id.
 */
package com.xx.reader.main.bookstore.recommend

import android.app.Activity
import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.qq.reader.common.utils.StringFormatUtil
import com.qq.reader.common.utils.UniteCover
import com.qq.reader.statistics.EventTrackAgent
import com.qq.reader.statistics.StatisticsBinder
import com.qq.reader.statistics.data.DataSet
import com.xx.reader.MainBridge
import com.xx.reader.R
import com.xx.reader.main.bookstore.bean.BookInfoBean
import com.ixlefen.baseutil.YWCommonUtil

import org.json.JSONException
import org.json.JSONObject

/**
 * The context is cast to Activity when the row is clicked, so the holder must be created with an
 * Activity context.
 */
class XXBookRecommendListHolder(
    private val context: Context,
    view: View
) :
    RecyclerView.ViewHolder(view) {
    private val rootView: View = view

    //tag信息
    private val freeTimeTag: TextView = view.findViewById(R.id.recommend_tag_free_time)
    private val freeTag: TextView = view.findViewById(R.id.recommend_tag_free)
    private val readTag: TextView = view.findViewById(R.id.recommend_tag_read)

    //作者 类型 字数
    private val descText: TextView = view.findViewById(R.id.recommend_desc)

    private val coverImage: ImageView = view.findViewById(R.id.recommend_cover)
    private val titleText: TextView = view.findViewById(R.id.recommend_title)
    private val introText: TextView = view.findViewById(R.id.recommend_intro)


    fun bind(bookInfoBean: BookInfoBean) {

        // The corner radius is 4dp converted to pixels, so it keeps the same physical size on
        // every screen density.
        Glide.with(context).load(UniteCover.getCoverUrl(bookInfoBean.cbid))
            .apply(
                RequestOptions.bitmapTransform(
                    RoundedCorners(
                        YWCommonUtil.dpToPx(4f)
                    )
                )
            ).into(coverImage)
        titleText.text = bookInfoBean.title
        introText.text = bookInfoBean.intro

        // Each listed corner mark shows exactly one tag and hides the other two; any other value,
        // including null, hides all three, so a recycled row never keeps a stale tag.
        when (bookInfoBean.cornerMark) {
            "免费" -> {
                readTag.visibility = View.GONE
                freeTag.visibility = View.VISIBLE
                freeTimeTag.visibility = View.GONE
            }
            //展示限免
            "限免" -> {
                readTag.visibility = View.GONE
                freeTag.visibility = View.GONE
                freeTimeTag.visibility = View.VISIBLE
            }
            "已读完" -> {
                readTag.visibility = View.VISIBLE
                freeTag.visibility = View.GONE
                freeTimeTag.visibility = View.GONE
            }
            else -> {

                readTag.visibility = View.GONE
                freeTag.visibility = View.GONE
                freeTimeTag.visibility = View.GONE
            }
        }

        // Example: author A, not finished, tags x, y and z gives A·连载·<formatted count>字·x·y once
        // the trailing dot is removed.
        val descssb = StringBuilder()
        //作者
        descssb.append(bookInfoBean.author)
        descssb.append("·")
        //完结还是连载
        if (bookInfoBean.finished == 1) {
            descssb.append("完结")//完结
            descssb.append("·")
        } else {
            descssb.append("连载")//连载
            descssb.append("·")
        }

        //字数
        descssb.append(StringFormatUtil.formatWordCount(bookInfoBean.totalWords))
        descssb.append("字·")

        //标签 显示前两个
        bookInfoBean.bookTagInfo?.forEachIndexed { index, tagInfo ->
            if (index <= 1) {//拼装文案
                descssb.append(tagInfo.tagName)
                descssb.append("·")

            }
        }

        // Every path above ends with a separator dot, so the last character is checked and
        // trimmed.
        val index = descssb.length - 1
        if (index < 0) {
            return
        }
        if (descssb[index] == '·') {
            descssb.deleteCharAt(index)
        }

        descText.text = descssb.toString()

        rootView.setOnClickListener { clickedView ->
            MainBridge.jumpToBookDetail(context as Activity, bookInfoBean.cbid, null)
            EventTrackAgent.onClick(clickedView)
        }
        // The lambda fills the data set when the statistics layer asks for it; a null set is
        // skipped by the safe calls.
        StatisticsBinder.bind(rootView) { set: DataSet? ->
            set?.put("pdid", "selected_page")
            set?.put("dt", "bid")
            set?.put("did", "module")
            set?.put("x2", "2")
            set?.put("x5", buildBidJson(bookInfoBean.cbid))
        }
    }

    //埋点

    private fun buildBidJson(bookId: Long): String {
        // If put throws JSONException it is swallowed and the empty object is returned.
        val jsonObject = JSONObject()
        try {
            jsonObject.put("bid", bookId)
        } catch (e: JSONException) {
        }

        return jsonObject.toString()
    }


}
