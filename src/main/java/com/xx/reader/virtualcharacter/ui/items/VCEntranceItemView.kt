/*
 * Binds a two-entry entrance row from two CharacterSquareResponse.AD values, each with a title, a
 * description and a container that opens its destUrl. The first entry's title colour follows
 * VCLocalConfig's handbook-clicked flag, and tapping that entry sets the flag and recolours the
 * title before navigating. Both containers get click tracking and a statistics tag, and both arrow
 * icons get the same neutral tint.
 */
package com.xx.reader.virtualcharacter.ui.items

import android.content.res.ColorStateList
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.qq.reader.common.qurl.URLCenter
import com.qq.reader.common.stat.spider.AppStaticButtonStat
import com.qq.reader.pageframe.BaseCommonViewBindItem
import com.qq.reader.pageframe.CommonViewHolder
import com.qq.reader.statistics.EventTrackAgent
import com.qq.reader.statistics.StatisticsBinder
import com.xx.reader.virtualcharacter.R
import com.xx.reader.virtualcharacter.VCLocalConfig
import com.xx.reader.virtualcharacter.ui.data.CharacterSquareResponse
import com.ixlefen.baseutil.getColorFromRes
import com.ixlefen.baseutil.toDimensionInt

class VCEntranceItemView(
    private val ad1: CharacterSquareResponse.AD?,
    private val ad2: CharacterSquareResponse.AD?,
    private val topPadding: Int
) : BaseCommonViewBindItem<Any>() {

    private val tag = "VCEntranceItemView"

    override fun getLayoutId(): Int {
        return R.layout.vc_view_holder_entrance
    }

    override fun bindItem(holder: CommonViewHolder, activity: FragmentActivity): Boolean {
        // Returns false without touching any view unless both ads are present.
        if (ad1 == null || ad2 == null) {
            return false
        }

        // Horizontal and bottom padding come from toDimensionInt of 16 and 6; the top padding is
        // whatever the caller passed in.
        holder.itemView.setPadding(
            16.toDimensionInt(),
            topPadding,
            16.toDimensionInt(),
            6.toDimensionInt()
        )

        val ad1TitleTv = holder.getView(R.id.ad1_title_tv) as TextView
        ad1TitleTv.text = ad1.title
        applyTextColor(ad1TitleTv)
        val ad1DescTv = holder.getView(R.id.ad1_desc_tv) as TextView
        ad1DescTv.text = ad1.desc
        val ad1Container: View = holder.getView(R.id.ad1_container)
        ad1Container.setOnClickListener {
            // The flag is set before applyTextColor, so the title switches colour right away
            // rather than on the next bind.
            VCLocalConfig.markHandbookClicked()
            applyTextColor(ad1TitleTv)
            URLCenter.excuteURL(activity, ad1.destUrl)
            EventTrackAgent.onClick(it)
        }
        val ad2Title = holder.getView(R.id.ad2_title_tv) as TextView
        ad2Title.text = ad2.title
        val ad2DescTv = holder.getView(R.id.ad2_desc_tv) as TextView
        ad2DescTv.text = ad2.desc
        val ad2Container: View = holder.getView(R.id.ad2_container)
        ad2Container.setOnClickListener {
            URLCenter.excuteURL(activity, ad2.destUrl)
            EventTrackAgent.onClick(it)
        }
        // The tags "handbook" and "communication" tell the two entries apart in statistics.
        StatisticsBinder.bindStatistical(ad1Container, AppStaticButtonStat("handbook"))
        StatisticsBinder.bindStatistical(ad2Container, AppStaticButtonStat("communication"))

        val moreIv1 = holder.getView(R.id.more_iv_1) as ImageView?
        val moreIv2 = holder.getView(R.id.more_iv_2) as ImageView?

        moreIv1?.imageTintList = ColorStateList.valueOf(
            R.color.neutral_content_medium_p48.getColorFromRes(activity)
        )
        moreIv2?.imageTintList = ColorStateList.valueOf(
            R.color.neutral_content_medium_p48.getColorFromRes(activity)
        )
        return true
    }


    /**
     * Uses neutral_content once the handbook has been clicked and primary_content before that.
     * Only the first entry's title is coloured this way.
     */
    private fun applyTextColor(tv: TextView) {
        tv.setTextColor(
            if (VCLocalConfig.isHandbookClicked()) R.color.neutral_content.getColorFromRes(tv.context)
            else R.color.primary_content.getColorFromRes(tv.context)
        )
    }

}
