/*
 * Shows a detail-page card that rotates through the book's advert entries in a ViewFlipper.
 * bindItem stores the activity and the flipper, then bindAdverList inflates one row per
 * AdverInfoList entry, fills in its title and content, paints the title with a gradient, and
 * attaches a click handler and a statistics collector before adding the row to the flipper.
 * Clicking a row opens its activityUrl through URLCenter and reports the click. isEnabled hides
 * the card when there are no adverts.
 */
package com.xx.reader.bookstore.detail.items

import android.app.Activity
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Shader
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import android.widget.ViewFlipper

import androidx.fragment.app.FragmentActivity

import com.qq.reader.common.qurl.URLCenter
import com.qq.reader.component.logger.Logger
import com.qq.reader.pageframe.BaseCommonViewBindItem
import com.qq.reader.pageframe.CommonViewHolder
import com.qq.reader.statistics.EventTrackAgent
import com.qq.reader.statistics.StatisticsBinder
import com.qq.reader.statistics.data.DataSet
import com.qq.reader.statistics.data.IStatistical
import com.xx.reader.R
import com.xx.reader.bookstore.detail.data.AdverInfoList
import com.xx.reader.bookstore.detail.data.BookDetailData
import com.ixlefen.baseutil.YWResUtil

import org.json.JSONObject

/**
 * 详情页 滚动广告卡片
 */
class RollingAdvViewItem(private val bookDetailData: BookDetailData) :
    BaseCommonViewBindItem<BookDetailData>(bookDetailData) {

    private val logTag = "RollingAdvViewItem"

    /**
     * Null until bindItem runs; it is then used as the inflater context, for the divider colour
     * lookup and as the context for launching a row's URL.
     */
    private var activity: Activity? = null

    private var adverFlipper: ViewFlipper? = null

    override fun getLayoutId(): Int {
        return R.layout.book_detail_rolling_adv_item
    }

    override fun bindItem(holder: CommonViewHolder, activity: FragmentActivity): Boolean {
        //数据绑定、埋点逻辑都在此处，不要写在onCreateViewHolder中
        this.activity = activity
        // Must be assigned before bindAdverList, because every row is added to this flipper.
        adverFlipper = holder.getView(R.id.book_detail_rolling_flipper) as ViewFlipper
        bindAdverList()
        return true
    }

    private fun bindAdverList() {
        val rollingList = bookDetailData.adverInfoList
        if (!rollingList.isNullOrEmpty()) {
            // Clears rows from an earlier bind so that binding again does not duplicate entries in
            // the flipper.
            adverFlipper?.removeAllViews()
            rollingList.forEach { item ->
                val rlAdverItem = LayoutInflater.from(activity).inflate(R.layout.book_detail_rolling_adv_item_layout, null)
                val mTvTitle = rlAdverItem.findViewById(R.id.book_detail_rolling_item_title) as TextView
                val mTvDes = rlAdverItem.findViewById(R.id.book_detail_rolling_item_des) as TextView
                val mTvMoreInfo = rlAdverItem.findViewById(R.id.book_detail_rolling_item_more_info) as TextView
                val dividerLine = rlAdverItem.findViewById(R.id.book_detail_rolling_item_divider) as View
                mTvTitle.text = item.title
                mTvDes.text = item.content
                //整个前导标题应用渐变色
                val textWidth = mTvTitle.paint.measureText(mTvTitle.text.toString())
                val textHeight = mTvTitle.paint.textSize
                // Posted to the view's queue, so the shader is set after this bind pass instead of
                // during inflation.
                mTvTitle.post { applyTitleGradient(textWidth, textHeight, mTvTitle) }
                dividerLine.setBackgroundColor(YWResUtil.getColor(activity, R.color.neutral_border_transparent_p12))
                rlAdverItem.setOnClickListener { view ->
                    onAdverItemClick(this, item, view)
                }
                // Built once per row and captured by the collector below, so each row reports the
                // page's cbid together with its own advert id.
                val customerReportData = JSONObject()
                customerReportData.put("bid", getData().cbid)
                customerReportData.put("aid", item.id)
                StatisticsBinder.bindStatistical(rlAdverItem, object : IStatistical {
                    override fun collect(dataSet: DataSet?) {
                        dataSet?.put("did", "aid")
                        dataSet?.put("cl", "205035")
                        dataSet?.put("x2", "2")
                        dataSet?.put("x5", customerReportData.toString())
                    }
                })
                adverFlipper?.addView(rlAdverItem)
            }
            // The interval is in milliseconds: three seconds between flips.
            adverFlipper?.flipInterval = 3000
            //数量多于一条才需要开启翻转，否则无意义
            if (rollingList.size > 1)
                adverFlipper?.startFlipping()
        } else {
            Logger.i(logTag, "bindData failed. rollingList is empty", true)
        }
    }

    /**
     * 给文字设置渐变色
     */
    private fun applyTitleGradient(
        textWidth: Float,
        textHeight: Float,
        mTvTitle: TextView
    ) {
        val gradient = LinearGradient(
            0f,
            0f,
            textWidth,
            textHeight,
            Color.parseColor("#BE4E8E"),
            Color.parseColor("#6768E4"),
            Shader.TileMode.CLAMP
        )
        // The shader replaces the paint's solid colour for all text this TextView draws, and
        // invalidate forces it to redraw with the shader.
        mTvTitle.paint.shader = gradient
        mTvTitle.invalidate()
    }

    private fun onAdverItemClick(
        item: RollingAdvViewItem,
        rollItem: AdverInfoList,
        view: View
    ) {
        // item is the card itself, passed in from the row's click lambda, so the activity stored
        // at bind time supplies the context.
        URLCenter.excuteURL(item.activity, rollItem.activityUrl)
        EventTrackAgent.onClick(view)
    }

    /**
     * Uses the same test as bindAdverList: a null list counts as size 0, so the card is disabled.
     */
    override fun isEnabled(): Boolean {
        return (bookDetailData.adverInfoList?.size ?: 0) > 0
    }
}
