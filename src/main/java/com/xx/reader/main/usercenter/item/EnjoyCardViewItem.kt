/*
 * Renders the user-center card from the response's enjoyCard data. It fills the titles and button
 * text, shows or hides the free title, and picks active or inactive colours from activeStatus.
 * bindItem caches the views and activity in fields that the later helpers read. A click opens the
 * card's qurl. A logged-out user is sent through login first, and the URL opens only after a
 * successful login state. The card view is also bound to click statistics whether or not card data
 * exists.
 */
package com.xx.reader.main.usercenter.item

import android.app.Activity
import android.content.res.ColorStateList
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import androidx.core.widget.TextViewCompat
import androidx.fragment.app.FragmentActivity
import com.qq.reader.activity.ReaderBaseActivity
import com.qq.reader.common.qurl.URLCenter
import com.qq.reader.common.stat.spider.AppStaticButtonStat
import com.qq.reader.login.client.api.define.LoginManager
import com.qq.reader.pageframe.BaseCommonViewBindItem
import com.qq.reader.pageframe.CommonViewHolder
import com.qq.reader.statistics.EventTrackAgent
import com.qq.reader.statistics.StatisticsBinder
import com.xx.reader.R
import com.xx.reader.main.usercenter.XXUserCenterNetResponse
import com.ixlefen.baseutil.YWResUtil
import org.json.JSONObject

/**
 * 畅读卡
 */
class EnjoyCardViewItem(private val userData: XXUserCenterNetResponse) : BaseCommonViewBindItem<XXUserCenterNetResponse>(userData) {
    private var title: TextView? = null
    private var subTitle: TextView? = null
    private var actionText: TextView? = null
    private var freeTitle: TextView? = null
    private var cardView: View? = null
    private var activity: Activity? = null

    /**
     * Views and the activity are stored in fields first, because bindCard, updateCardState and the
     * click path all read them. Card content is bound only when enjoyCard is present.
     */
    override fun bindItem(holder: CommonViewHolder, activity: FragmentActivity): Boolean {
        this.activity = activity
        title = holder.getView(R.id.member_title) as TextView?
        subTitle = holder.getView(R.id.member_subtitle) as TextView?
        actionText = holder.getView(R.id.member_action_text) as TextView?
        freeTitle = holder.getView(R.id.member_free_title) as TextView?
        cardView = holder.itemView
        val cardInfo = itemData.data.enjoyCard
        if (cardInfo != null) {
            bindCard(cardInfo)
        }
        // 打点信息
        val eventJson = JSONObject()
        // When enjoyCard is null the value is null, and org.json's put then removes the "type" key
        // instead of storing null.
        eventJson.put(
            "type",
            itemData.data.enjoyCard?.activeStatus
        )
        StatisticsBinder.bindStatistical(cardView,
            AppStaticButtonStat("enjoy",eventJson.toString())
        )
        return true
    }

    private fun bindCard(cardInfo: XXUserCenterNetResponse.EnjoyCard) {
        title?.text = cardInfo.mainTitle
        subTitle?.text = cardInfo.subTitle
        actionText?.text = cardInfo.buttonText
        if (!TextUtils.isEmpty(cardInfo.freeTitle)) {
            freeTitle?.text = cardInfo.freeTitle
            freeTitle?.visibility = View.VISIBLE
        } else {
            freeTitle?.visibility = View.GONE
        }
        // The click listener is set only while the holder reference still resolves. If it does
        // not, clicking the card does nothing.
        viewHolderRef.get()?.itemView?.setOnClickListener {
            openUrlOrLogin(cardInfo.qurl)
            EventTrackAgent.onClick(it)
        }
        // Only activeStatus 1 counts as active. Any other value gets the inactive background and
        // colours.
        updateCardState(cardInfo.activeStatus == 1)
    }

    /**
     * Both branches pick a background and one text colour. That colour is then applied to all
     * three texts and also tints the action text's compound drawables, so its icon matches.
     */
    private fun updateCardState(isActive: Boolean) {
        val textColor: Int
        if (isActive) {
            cardView?.setBackgroundResource(R.drawable.bg_usercenter_member_card_available)
            textColor = YWResUtil.getColor(cardView?.context, R.color.neutral_nonadaptive_content_on_inverse)
        } else {
            cardView?.setBackgroundResource(R.drawable.bg_usercenter_member_card_inavailable)
            textColor = YWResUtil.getColor(cardView?.context, R.color.upsell_content)
        }
        title?.setTextColor(textColor)
        subTitle?.setTextColor(textColor)
        actionText?.run {
            setTextColor(textColor)
            TextViewCompat.setCompoundDrawableTintList(this, ColorStateList.valueOf(textColor))
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.xx_usercenter_member_enjoy_card_view_item
    }

    /**
     * The item is enabled only when card data exists.
     */
    override fun isEnabled(): Boolean {
        return  itemData.data.enjoyCard != null
    }

    /**
     * A logged-in user opens the URL at once. A logged-out user is sent to login only if the
     * activity is a ReaderBaseActivity. Otherwise the click has no effect.
     */
    private fun openUrlOrLogin(qurl: String?) {
        if (LoginManager.isLogin()) {
            // 直接执行
            URLCenter.excuteURL(activity, qurl)
            return
        }
        val readerActivity = activity as? ReaderBaseActivity ?: return

        readerActivity.setLoginNextTask { state ->
            openUrlAfterLogin(qurl, state)
        }
        readerActivity.startLogin()
    }

    private fun openUrlAfterLogin(qurl: String?, state: Int) {
        // Any login state other than 1 drops the pending URL.
        if (state != 1) {
            return
        }
        URLCenter.excuteURL(activity, qurl)
    }
}
