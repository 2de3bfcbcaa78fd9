/*
 * Binds one recommended book into a horizontal book card, wires taps to open the book detail page
 * and the close button to a dislike report that also drops the item from the host fragment's
 * adapter. bindItem builds the card model from the BookInfo, hiding the corner mark in a free zone
 * or in younger mode. It captures cbId, position and statParams once so that the exposure and
 * close statistics lambdas report the values seen at bind time. The companion functions hold the
 * click and statistics logic, so no lambda needs to keep extra state.
 */
package com.xx.reader.main.bookstore.item

import android.view.View
import androidx.fragment.app.FragmentActivity
import com.qq.reader.common.stat.spider.AppStaticUtils
import com.qq.reader.common.utils.UniteCover
import com.qq.reader.pageframe.BaseCommonViewBindItem
import com.qq.reader.pageframe.CommonViewHolder
import com.qq.reader.statistics.EventTrackAgent
import com.qq.reader.statistics.StatisticsBinder
import com.qq.reader.statistics.data.DataSet
import com.qq.reader.utils.YoungerModeUtil
import com.xx.reader.R
import com.xx.reader.bookstore.BookstoreServiceImpl
import com.xx.reader.common.part.horbook.HorBookPartView
import com.xx.reader.common.part.horbook.HorBookPartViewModel
import com.xx.reader.main.bookstore.BookstoreFragment
import com.xx.reader.main.bookstore.BookstoreViewModel
import com.xx.reader.main.bookstore.bean.BookInfo
import com.xx.reader.main.bookstore.zone.XXZoneFragment

class InfoStreamSingleBookViewBindItem(info: BookInfo?) : BaseCommonViewBindItem<BookInfo>(info) {
    override fun getLayoutId(): Int = R.layout.xx_layout_main_info_stream_single_book

    override fun bindItem(holder: CommonViewHolder, activity: FragmentActivity): Boolean {
        // Binding fails with false when no BookInfo is attached, and nothing on the card is
        // changed in that case.
        itemData ?: return false
        val horBookView = holder.getView(R.id.horBookView) as HorBookPartView

        // 如果cornerMark为空或者空字符串，那么手动置为null，保证数据没问题
        if (itemData?.cornerMark.isNullOrBlank()) {
            itemData?.cornerMark = null
        }

        // Only an XXZoneFragment host can mark the zone as free; for any other host the corner
        // mark depends on younger mode alone.
        var isFree = false
        if (holder.fragment is XXZoneFragment) {
            isFree = (holder.fragment as XXZoneFragment).isZoneFree()
        }

        // The cover URL falls back to id 0 when cbId is null. The corner mark is null when the
        // zone is free or younger mode is on, and the last flag is false only in younger mode.
        horBookView.setPartViewModel(
            HorBookPartViewModel(
                UniteCover.getCoverUrl(itemData?.cbId ?: 0L),
                itemData?.bookName,
                itemData?.intro,
                BookStoreItemUtil.buildTagSummary(itemData!!, false),
                if (isFree || YoungerModeUtil.isYoungerModeOn()) null else itemData?.cornerMark,
                !YoungerModeUtil.isYoungerModeOn()
            )
        )
        horBookView.setOnClickListener {
            onBookClick(activity, this@InfoStreamSingleBookViewBindItem, it)
        }
        horBookView.setOnCloseClickListener { closeView ->
            onCloseClick(activity, this@InfoStreamSingleBookViewBindItem, holder, closeView)
        }
        // These values are read once here, so later edits to itemData do not change what the
        // exposure and close callbacks report.
        val cbId = itemData?.cbId ?: 0L
        val position = itemData!!.getPosition()
        val statParams = itemData?.statParams
        StatisticsBinder.bindStatistical(horBookView) {
            reportBookExposure(cbId, statParams, position, it)
        }
        horBookView.setCloseStatistics {
            reportCloseExposure(cbId, statParams, position, it)
        }
        return true
    }

    companion object {
        private fun onBookClick(activity: FragmentActivity, data: InfoStreamSingleBookViewBindItem, view: View) {
            BookstoreServiceImpl.openBookDetail(activity, data.itemData?.cbId ?: 0L, false)
            EventTrackAgent.onClick(view)
        }

        /**
         * Sends a dislike for the book, then removes this exact item instance from the host's
         * adapter list. Hosts other than BookstoreFragment and XXZoneFragment keep the item in
         * their list.
         */
        private fun onCloseClick(
            activity: FragmentActivity,
            itemData: InfoStreamSingleBookViewBindItem,
            holder: CommonViewHolder,
            view: View
        ) {
            BookstoreViewModel.recommendDislike(activity, itemData.itemData?.cbId ?: 0L)
            // 这里处理对应关闭时的逻辑
            if (holder.fragment is BookstoreFragment) {
                (holder.fragment as BookstoreFragment).run {
                    val index = mAdapter.data.indexOf(itemData)
                    mAdapter.remove(index)
                }
            } else if (holder.fragment is XXZoneFragment) {
                (holder.fragment as XXZoneFragment).run {
                    val index = mAdapter.data.indexOf(itemData)
                    mAdapter.remove(index)
                }
            }
            EventTrackAgent.onClick(view)
        }

        /**
         * Fills the exposure DataSet. With younger mode off it writes dt=bid and did=module; with
         * it on it writes no dt and did=bid. x2 is 2 here, against 3 for the close button.
         */
        private fun reportBookExposure(
            cbId: Long,
            statParams: String?,
            position: Long,
            dataSet: DataSet?
        ) {

            if (!YoungerModeUtil.isYoungerModeOn()) {
                dataSet?.put("dt", "bid")
            }

            dataSet?.put("did", if (YoungerModeUtil.isYoungerModeOn()) "bid" else "module")
            dataSet?.put("x2", "2")
            dataSet?.put("x5", AppStaticUtils.buildBidJson(cbId.toString()))
            // A null statParams is written by the string template as "stat_params=null".
            dataSet?.put("param", "stat_params=$statParams")
            dataSet?.put("cl", position.toString())
        }

        /**
         * Mirrors reportBookExposure but tags the close button (dt=button, did=close, x2=3), so
         * close exposures can be told apart from book exposures on the same card.
         */
        private fun reportCloseExposure(cbId: Long, statParams: String?, position: Long, dataSet: DataSet?) {
            dataSet?.put("dt", "button")
            dataSet?.put("did", "close")
            dataSet?.put("x2", "3")
            dataSet?.put("x5", AppStaticUtils.buildBidJson(cbId.toString()))
            dataSet?.put("param", "stat_params=$statParams")
            dataSet?.put("cl", position.toString())
        }
    }
}
