/*
 * Binds the header row of the reviewer detail list, built from a banner card. Only the first roll
 * item is shown: its title, ad words and button text are bound, and the background follows night
 * mode. A tap opens the item's qurl and reports a click, and exposure data is attached through
 * StatisticsBinder.
 */
package com.xx.reader.main.bookstore.reviewer.item

import android.view.View
import android.widget.TextView

import androidx.fragment.app.FragmentActivity

import com.qq.reader.common.qurl.URLCenter
import com.qq.reader.common.utils.ColorDrawableUtils
import com.qq.reader.common.utils.NightModeUtil
import com.qq.reader.pageframe.BaseCommonViewBindItem
import com.qq.reader.pageframe.CommonViewHolder
import com.qq.reader.statistics.EventTrackAgent
import com.qq.reader.statistics.StatisticsBinder
import com.qq.reader.statistics.data.DataSet
import com.xx.reader.R
import com.xx.reader.main.bookstore.bean.CardRootBean
import com.xx.reader.main.bookstore.bean.RollItem
import com.ixlefen.baseutil.YWCommonUtil
import com.ixlefen.baseutil.adjustColorAlpha
import com.ixlefen.baseutil.YWResUtil

class XXReviewerDetailHeaderItem(
    bean: CardRootBean?,
) : BaseCommonViewBindItem<CardRootBean>(bean) {
    
    /**
     * False for a null or empty roll list, in which case XXReviewerDetailItemBuilder leaves the
     * header out.
     */
    override fun isEnabled(): Boolean {
        if(data.rollItemList == null){
            return false
        }
        return (data.rollItemList?.size ?: 0) > 0
    }
    
    
    override fun bindItem(
        holder: CommonViewHolder,
        activity: FragmentActivity
    ): Boolean {
        // Returns false without binding anything when there is no roll item, which matches
        // isEnabled.
        val rollItemList = data.rollItemList ?: return false
        if(rollItemList.isEmpty()){
            return false
        }
        val rollItem = rollItemList[0]
        val titleTv = holder.getView(R.id.reviewer_detail_header_title) as TextView
        titleTv.text = rollItem.title
        val contentTv = holder.getView(R.id.reviewer_detail_header_content) as TextView
        contentTv.text = rollItem.adWords
        val button = holder.getView(R.id.reviewer_detail_header_btn) as TextView
        button.text = rollItem.qdesc
        // The button background has 8dp rounded corners, filled with primary_overlay at a 0.24
        // alpha adjustment.
        button.background = ColorDrawableUtils.ShapeDrawableBuilder()
            .setCornerRadius(YWCommonUtil.dpToPx(8f))
            .setSolidColor(YWResUtil.getColor(button.context,R.color.primary_overlay).adjustColorAlpha(0.24f))
            .build()
        val rootView = holder.itemView
        // The dark or light drawable is picked on every bind, so a recycled view follows the
        // current mode.
        val bgRes = if(NightModeUtil.isDarkMode()){
            R.drawable.round_corner_rect_reviewer_detail_header_dark
        }else{
            R.drawable.round_corner_rect_reviewer_detail_header_light
        }
        rootView.setBackgroundResource(bgRes)
        rootView.setOnClickListener { 
            openQurlOnClick(activity,rollItem,it)
        }
        StatisticsBinder.bindStatistical(rootView) {
            addStatisticsParams(it)
        }
        return true
    }
    
    override fun getLayoutId(): Int {
        return R.layout.xx_layout_reviewer_detail_header_item
    }

    companion object{
        /**
         * Tags the header's exposure and click data with did read_detail and x2 3; a null DataSet
         * is ignored.
         */
        private fun addStatisticsParams(data: DataSet?){
            data?.also { 
                it.setData("did","read_detail")
                it.setData("x2","3")
            }
        }

        private fun openQurlOnClick(activity: FragmentActivity, rollItem: RollItem, it: View) {
            // If running the qurl fails, the error is printed and swallowed, and the click is
            // still reported afterwards.
            try {
                URLCenter.excuteURL(activity,rollItem.qurl)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            EventTrackAgent.onClick(it)
        }
    }
}
