/*
 * Shows a rotating list of text ads in a ViewFlipper on the user center card, and opens an ad's
 * target when it is tapped. isEnabled loads the ads for one position id from AdvertisementHandle
 * and, when the response flags ask for them, adds up to two locally built entries; it reports
 * whether anything is left to show. bindItem then takes the ViewFlipper from the holder, and
 * refreshAdvFlipper binds one child per ad through bindAdvItem, trims surplus children and starts
 * a five second rotation. advList is filled only by isEnabled, so nothing binds until isEnabled
 * has run. Tapping a child opens its target and clears its red point through dismissAdv.
 */
package com.xx.reader.main.usercenter.item

import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.ViewFlipper
import androidx.fragment.app.FragmentActivity
import com.qq.reader.common.Init
import com.qq.reader.common.emotion.EmoUtils
import com.qq.reader.common.imageloader.YWImageOptionUtil
import com.qq.reader.common.qurl.URLCenter
import com.qq.reader.common.stat.spider.AppStaticAdvStat
import com.qq.reader.common.stat.spider.AppStaticButtonStat
import com.qq.reader.component.logger.Logger
import com.qq.reader.cservice.adv.Advertisement
import com.qq.reader.cservice.adv.AdvertisementHandle
import com.qq.reader.cservice.adv.AdvertisementRedPointHandler
import com.qq.reader.pageframe.BaseCommonViewBindItem
import com.qq.reader.pageframe.CommonViewHolder
import com.qq.reader.statistics.EventTrackAgent
import com.qq.reader.statistics.StatisticsBinder
import com.xx.reader.R
import com.xx.reader.main.usercenter.XXUserCenterNetResponse
import com.xx.reader.main.usercenter.olduser.MigrationWelfareActivity
import com.ixlefen.baseutil.YWResUtil
import com.ixlefen.component.imageloader.YWImageLoader

/**
 * 广告 item
 */
class XXUserCenterAdvBindItem(
    viewData: XXUserCenterNetResponse
) : BaseCommonViewBindItem<XXUserCenterNetResponse>(viewData) {

    /**
     * Set on each bindItem from the holder; while it is null, refreshAdvFlipper does nothing.
     */
    private var advFlipper: ViewFlipper? = null
    /**
     * Filled by isEnabled, not by the constructor; entry i is shown by child i of advFlipper.
     */
    private var advList: MutableList<Advertisement>? = null
    private val responseData: XXUserCenterNetResponse

    companion object {
        /**
         * Jump target of the locally built monthly library entry; bindAdvItem also compares
         * against it to choose the statistics binding.
         */
        private const val MONTH_LIB_URL = "unitexxreader://nativepage/oldXXBookLib"

        // 老用户福利的type
        private const val OLD_USER_WELFARE_TYPE: String = "old_user_welfare"
    }

    override fun getLayoutId(): Int  = R.layout.xx_host_user_center_item_adv_card_layout

    init {
        this.responseData = viewData
    }

    /**
     * 绑定广告item
     */
    private fun bindAdvItem(activity: FragmentActivity, adv: Advertisement, flipper: ViewFlipper, index: Int): View {
        // The child already at this index is reused, so a rebind does not inflate new views; a
        // newly inflated view is not attached here and is added to the flipper only later, once it
        // is known to have no parent.
        var childAt = flipper.getChildAt(index)
        childAt = if (childAt == null) {
            LayoutInflater.from(flipper.context).inflate(R.layout.layout_item_text_adv, flipper, false)
        } else {
            flipper.getChildAt(index)
        }

        val ivAdvIcon: ImageView = childAt.findViewById(R.id.iv_adv_icon)
        val tvAdvContent: TextView = childAt.findViewById(R.id.tv_adv_content)
        val ivRedDot: ImageView = childAt.findViewById(R.id.iv_red_dot)
        // A null image URL falls back to the bundled gift drawable.
        if (adv.getImageUrl() != null) {
            YWImageLoader.displayImageWithConfigAndProgress(
                ivAdvIcon, adv.getImageUrl(),
                YWImageOptionUtil.getInstance().defaultConfig()
            )
        } else {
            YWImageLoader.displayImageWithConfigAndProgress(
                ivAdvIcon, R.drawable.xx_mission_gift,
                YWImageOptionUtil.getInstance().defaultConfig()
            )
        }
        // The title goes through emotion parsing at the class 3 text size, and the result is
        // converted to a String before it is set.
        tvAdvContent.text = EmoUtils.parseEmotion(
            flipper.context, adv.getTitle(),
            YWResUtil.getDimension2(tvAdvContent.context, R.dimen.text_size_class_3).toFloat()
        ).toString()

        if (AdvertisementRedPointHandler.shouldShowRedPoint(adv)) {
            ivRedDot.visibility = View.VISIBLE
        } else {
            ivRedDot.visibility = View.GONE
        }
        // A URL matching URLCenter is executed, and any exception is printed, not thrown; the
        // welfare type string starts MigrationWelfareActivity; any other URL opens nothing. In
        // every case the dot is hidden and the ad dismissed.
        childAt.setOnClickListener { vv ->
            val url = adv.getJumpUrl()
            if (URLCenter.isMatchQURL(url)) {
                try {
                    URLCenter.excuteURL(activity, url)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            } else if(url == OLD_USER_WELFARE_TYPE) {
                if (null != childAt.context) {
                    childAt.context.startActivity(
                        Intent(
                            childAt.context,
                            MigrationWelfareActivity::class.java
                        )
                    )
                }
            }
            ivRedDot.visibility = View.GONE
            dismissAdv(adv)
            EventTrackAgent.onClick(vv)
        }
        // Only a newly inflated view lacks a parent, so reused children keep their place and are
        // not added twice.
        if (childAt.parent == null) {
            flipper.addView(childAt)
        }

        // Locally built entries get button statistics with type 1 for welfare and 2 for the
        // monthly library; ads from the handle get ad statistics keyed by their id and the same
        // position id that isEnabled queries.
        if(adv.getJumpUrl() == OLD_USER_WELFARE_TYPE || adv.getJumpUrl() == MONTH_LIB_URL) {
            // 老用户福利埋点
            StatisticsBinder.bindStatistical(
                childAt, AppStaticButtonStat(
                    "activity_icon",
                    "{type:${if (adv.getJumpUrl() == OLD_USER_WELFARE_TYPE) {
                        1
                    } else {
                        2
                    }}}"
                )
            )
        } else {
            StatisticsBinder.bindStatistical(
                childAt, AppStaticAdvStat(
                    adv.getId().toString(),
                    "204904"
                )
            )
        }

        return childAt
    }

    /** 清除广告红点状态 */
    private fun dismissAdv(adv: Advertisement) {
        // The ad is marked with status 0 and written back through the handle and the red point
        // handler, so later binds read the cleared state and not just this view's hidden dot.
        adv.setStatus(0)
        AdvertisementHandle.getInstance(Init.applicationContext).updateAdvertisement(adv, false)
        AdvertisementRedPointHandler.updateRedPoint(adv, false)
        Logger.d("XXUserCenterAdvBindItem", "mAdv=" + adv.getTitle())
    }

    /** 刷新广告 */
    private fun refreshAdvFlipper(activity: FragmentActivity) {
        if (advFlipper == null || advList == null) return
        var idx = 0
        val count = advList?.size ?: 0
        // A null entry is skipped but idx still advances, so every other ad stays bound to the
        // child at its own index.
        while (idx < count) {
            val adv = advList?.get(idx)
            if (adv != null) {
                bindAdvItem(activity, adv, advFlipper!!, idx)
            }
            idx++
        }

        val count2 = advList?.size ?: 0
        val childCount = advFlipper?.childCount ?: 0
        // Surplus children are removed from the end; for example, 5 children and 3 ads give two
        // removeViewAt(3) calls.
        if (childCount > count2) {
            for (i in 0 until childCount - count2) {
                advFlipper?.removeViewAt(count2)
            }
        }
        // Rotation starts only when children exist and only if the flipper is not already
        // flipping, so a rebind does not restart a running rotation; the interval is 5000 ms.
        if (childCount > 0) {
            if (advFlipper?.isFlipping == false) {
                advFlipper?.flipInterval = 5000
                advFlipper?.startFlipping()
            }
        }
    }

    override fun bindItem(holder: CommonViewHolder, activity: FragmentActivity): Boolean {

        advFlipper = holder.getView(R.id.vf_adv) as ViewFlipper

        refreshAdvFlipper(activity)
        return true
    }

    override fun isEnabled(): Boolean {
        // Rebuilt on each call; both extra entries use id 0 and an empty string and differ only by
        // title and jump target.
        advList = AdvertisementHandle.getInstance(Init.applicationContext).getAdvertisements("204904")
        if (responseData.data.hintOldUserWelfare == true) {
            val adv = Advertisement(0, "")
            adv.setTitle("老用户迁移福利")
            adv.setJumpUrl(OLD_USER_WELFARE_TYPE)
            advList?.add(adv)
        }
        if (responseData.data.hintOldUserMonthLib == true) {
            val adv = Advertisement(0, "")
            adv.setTitle("老用户包月书库")
            adv.setJumpUrl(MONTH_LIB_URL)
            advList?.add(adv)
        }
        // Returns false when the handle has no ads and neither response flag is true, which leaves
        // the card with nothing to show.
        return advList?.isNotEmpty() == true
    }

    /**
     * Only stops the rotation; the next refreshAdvFlipper starts it again.
     */
    fun stopAdvFlipping() {
        advFlipper?.stopFlipping()
    }

}
