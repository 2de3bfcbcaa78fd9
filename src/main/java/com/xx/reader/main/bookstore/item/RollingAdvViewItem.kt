/*
 * Shows a bookstore card that rotates the card's roll items in a ViewFlipper, one inflated row per
 * item with title, ad words, a more marker and a divider. bindItem takes the flipper from the
 * holder and passes rollItemList to buildFlipper, whose result becomes the bind result. Each row
 * opens its item's qurl on click, paints its title with a two-color gradient once the posted task
 * runs, and binds exposure data carrying the item's book id.
 */
package com.xx.reader.main.bookstore.item

import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Shader
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import android.widget.ViewFlipper
import androidx.fragment.app.FragmentActivity
import com.google.gson.JsonObject
import com.qq.reader.common.qurl.URLCenter
import com.qq.reader.component.logger.Logger
import com.qq.reader.pageframe.CommonViewHolder
import com.qq.reader.statistics.EventTrackAgent
import com.qq.reader.statistics.StatisticsBinder
import com.qq.reader.statistics.data.DataSet
import com.xx.reader.R
import com.xx.reader.main.bookstore.bean.CardRootBean
import com.xx.reader.main.bookstore.bean.RollItem
import com.ixlefen.baseutil.YWResUtil

/**
 * 跑马灯
 */
class RollingAdvViewItem(cardRootBean: CardRootBean) : BaseBookStoreViewBindItem(cardRootBean) {

    private var flipper: ViewFlipper? = null

    private val logTag = "RollingAdvViewItem"

    private fun buildFlipper(activity: FragmentActivity, rollingList: List<RollItem>?): Boolean {
        // A null or empty list logs and returns false before clearing, leaving any earlier rows in
        // the flipper.
        if (rollingList.isNullOrEmpty()) {
            Logger.i(logTag, "buildFlipper failed. rollingList is empty", true)
            return false
        }
        flipper?.removeAllViews()

        rollingList?.forEach { rollItem ->
            val view =
                LayoutInflater.from(activity).inflate(R.layout.bookstore_rolling_adv_item_layout, null)

            val titleTv = view.findViewById<TextView>(R.id.bookstore_rolling_item_title)
            val desTv = view.findViewById<TextView>(R.id.bookstore_rolling_item_des)
            val moreInfoTv = view.findViewById<TextView>(R.id.bookstore_rolling_item_more_info)
            val dividerView = view.findViewById<View>(R.id.bookstore_rolling_item_divider)

            titleTv.text = rollItem.title
            desTv.text = rollItem.adWords
            // INVISIBLE rather than GONE keeps the marker's space when an item has no qurl.
            moreInfoTv.visibility = if (!rollItem.qurl.isNullOrEmpty()) View.VISIBLE else View.INVISIBLE

            val textWidth = titleTv.paint.measureText(titleTv.text.toString())
            // 设置渐变
            val textSize = titleTv.paint.textSize
            // Width and text size are measured now, and the shader is applied later from the
            // title's message queue, after the row has been added to the flipper.
            titleTv.post {
                applyGradient(textWidth, textSize, titleTv)
            }

            dividerView.setBackgroundColor(YWResUtil.getColor(activity, R.color.neutral_content_medium_p48))

            view.setOnClickListener { v ->
                URLCenter.excuteURL(
                    activity, rollItem.qurl
                )
                EventTrackAgent.onClick(v)
            }

            flipper?.addView(view)

            val jsonObject = JsonObject()
            jsonObject.addProperty("bid", rollItem.bookInfo?.cbId?.toString())
            // Each row's exposure JSON holds the item's cbId as bid; a missing bookInfo or cbId
            // gives a null bid.
            StatisticsBinder.bindStatistical(view) {
                reportItemExposure(jsonObject, it)
            }
        }

        flipper?.setFlipInterval(3000)

        // With a single row, flipping never starts and that row stays shown; the 3000 ms interval
        // matters only with two or more rows.
        if (rollingList.size > 1) {
            flipper?.startFlipping()
        }

        return true
    }

    /**
     * The gradient runs diagonally from the origin to (textWidth, textSize), and CLAMP holds the
     * end color beyond that point.
     */
    private fun applyGradient(textWidth: Float, textSize: Float, titleTv: TextView) {
        val linearGradient = LinearGradient(
            0f, 0f, textWidth, textSize,
            Color.parseColor("#BE4E8E"), Color.parseColor("#6768E4"),
            Shader.TileMode.CLAMP
        )
        titleTv.paint.shader = linearGradient
        titleTv.invalidate()
    }

    /**
     * A null dataSet skips every key; otherwise fixed values are set and the per-item bid JSON
     * goes in x5.
     */
    private fun reportItemExposure(jsonObject: JsonObject, dataSet: DataSet?) {
        dataSet?.setData("did", "module")
        dataSet?.setData("dt", "bid")
        dataSet?.setData("cl", "30203")
        dataSet?.setData("x2", "2")
        dataSet?.setData("x5", jsonObject.toString())
    }

    override fun bindItem(
        holder: CommonViewHolder,
        activity: FragmentActivity
    ): Boolean {
        super.bindItem(holder, activity)
        // The as cast throws if the view under this id is not a ViewFlipper.
        flipper = holder.getView(R.id.bookstore_main_rolling_flipper) as ViewFlipper
        return buildFlipper(activity, (getItemData() as CardRootBean)?.rollItemList)
    }

    override fun getLayoutId(): Int {
        return R.layout.bookstore_main_rolling_adv_section
    }

    override fun isEnabled(): Boolean {
        // The card is enabled only for a non-empty rollItemList and then defers to the base item;
        // otherwise it logs and returns false.
        if ((getItemData() as CardRootBean)?.rollItemList != null && (getItemData() as CardRootBean)?.rollItemList?.isNotEmpty() == true) {
            return super.isEnabled()
        }
        Logger.i(logTag, "isDataEnable false. rollingList is empty", true)
        return false
    }

}
