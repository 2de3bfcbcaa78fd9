/*
 * Binds the user-center account card, which shows a logged-in panel or a logged-out panel
 * depending on LoginManager.isLogin(). In the logged-in panel, coin, free-balance, ticket and
 * coupon counts are shown, taken from the server response and the login user. Each entry's red dot
 * combines server flags with a seen-marker kept in XXHostUserCenter (a date version, a last-tap
 * time or a last count), and tapping the entry hides the dot and updates that marker so later
 * binds keep it hidden. In the logged-out panel, each action first goes through requireLogin,
 * which queues the action as the activity's login-next-task and starts login. bindItem stores the
 * activity in a field that openUrlWithLogin reads later, so bindItem must run before any of its
 * click handlers fire.
 */
package com.xx.reader.main.usercenter.item

import android.app.Activity
import android.os.Build
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.core.widget.TextViewCompat
import androidx.fragment.app.FragmentActivity
import com.qq.reader.activity.ReaderBaseActivity
import com.qq.reader.common.qurl.URLCenter
import com.qq.reader.common.stat.spider.AppStaticButtonStat
import com.qq.reader.common.utils.ColorDrawableUtils
import com.qq.reader.common.web.js.JSPay
import com.qq.reader.component.logger.Logger
import com.qq.reader.cservice.adv.AdvertisementRedPointHandler
import com.qq.reader.login.client.api.define.LoginManager
import com.qq.reader.pageframe.BaseCommonViewBindItem
import com.qq.reader.pageframe.CommonViewHolder
import com.qq.reader.statistics.EventTrackAgent
import com.qq.reader.statistics.StatisticsBinder
import com.qq.reader.utils.CommonDataCallback
import com.qq.reader.view.BubbleDrawable
import com.xx.reader.R
import com.xx.reader.appconfig.ServerUrl
import com.xx.reader.config.XXHostUserCenter
import com.xx.reader.main.usercenter.XXUserCenterNetResponse
import com.ixlefen.baseutil.YWCommonUtil
import com.ixlefen.baseutil.YWResUtil
import com.ixlefen.baseutil.YWTimeUtil
import com.ixlefen.baseutil.adjustColorAlpha

class XXUserCenterAccountBindItem(viewData: XXUserCenterNetResponse) :
    BaseCommonViewBindItem<XXUserCenterNetResponse>(viewData) {
    /**
     * Set on every bind and read later by openUrlWithLogin, including from inside its
     * login-next-task lambda, so it holds the activity of the most recent bind.
     */
    private var activity: Activity? = null
    override fun getLayoutId(): Int {
        return R.layout.xx_host_user_center_item_account_card_layout
    }

    override fun bindItem(holder: CommonViewHolder, baseActivity: FragmentActivity): Boolean {
        activity = baseActivity
        val accountRoot = holder.getView<RelativeLayout>(R.id.account_root)
        // Gives the card an 8dp rounded background in the container1 color; this is done in both
        // login states.
        accountRoot.background = ColorDrawableUtils.ShapeDrawableBuilder()
            .setCornerRadius(YWCommonUtil.dpToPx(8f).toFloat())
            .setSolidColor(YWResUtil.getColor(baseActivity, R.color.container1))
            .build()
        val bgColor = ColorDrawableUtils.applyAlpha(
            baseActivity.resources.getColor(R.color.common_color_red500), 0.1f
        )
        val strokeColor = ColorDrawableUtils.applyAlpha(
            baseActivity.resources.getColor(R.color.common_color_red500), 0.5f
        )
        ColorDrawableUtils.ShapeDrawableBuilder()
            .setCornerRadius(YWCommonUtil.dpToPx(20f).toFloat())
            .setStrokeColor(strokeColor)
            .setSolidColor(bgColor)
            .setStrokeWidth(YWCommonUtil.dpToPx(1f).toFloat())
            .build()
        if (LoginManager.isLogin()) {
            var accountRootParams = accountRoot.layoutParams
            // The cast requires account_root's parent to be a FrameLayout; any other parent makes
            // this throw ClassCastException.
            accountRootParams = accountRootParams as FrameLayout.LayoutParams
            val vipInfo = viewData.data.vipInfo
            // Only vipStatus 1 shows the VIP time line. Any other status, or a null vipInfo, falls
            // to the description-plus-open layout, where a null vipInfo leaves the description
            // text null.
            if (vipInfo != null && vipInfo.vipStatus == 1) {
                holder.getView<TextView>(R.id.tv_vip_time).visibility = View.VISIBLE
                holder.getView<TextView>(R.id.tv_vip_desc).visibility = View.GONE
                holder.getView<TextView>(R.id.tv_vip_open).visibility = View.GONE
                val tvVipTimeText = holder.getView<TextView>(R.id.tv_vip_time)
                val vipTimeStr = vipInfo.vipDetail
                tvVipTimeText.text = vipTimeStr
                // The top margin depends on which VIP layout is shown: 44dp here and 62dp in the
                // else branch.
                accountRootParams.topMargin = YWCommonUtil.dpToPx(44f)
            } else {
                holder.getView<TextView>(R.id.tv_vip_time).visibility = View.GONE
                holder.getView<TextView>(R.id.tv_vip_desc).visibility = View.VISIBLE
                holder.getView<TextView>(R.id.tv_vip_open).visibility = View.VISIBLE
                val tvVipTimeText = holder.getView<TextView>(R.id.tv_vip_desc)
                tvVipTimeText.text = vipInfo?.vipDetail
                accountRootParams.topMargin = YWCommonUtil.dpToPx(62f)
            }
            // Assigning layoutParams back to the view is what makes the margin change take effect;
            // changing the object alone does not trigger a new layout.
            accountRoot.layoutParams = accountRootParams
            holder.getView<FrameLayout>(R.id.my_account_login_out).visibility =
                View.GONE
            val myAccount = holder.getView<FrameLayout>(R.id.account_area)
            myAccount.visibility = View.VISIBLE
            // Tapping the account area opens the account H5 page on its default tab 1.
            myAccount.setOnClickListener { v ->
                goUserCenterTab(baseActivity)
                EventTrackAgent.onClick(v)
            }
            StatisticsBinder.bindStatistical(myAccount, AppStaticButtonStat("my_account"))
            val coin = LoginManager.getLoginUser().getCoinBalance()
            val tvCoinText = holder.getView<TextView>(R.id.tv_coin_text)
            tvCoinText.setTextColor(
                ResourcesCompat.getColor(
                    tvCoinText.context.resources,
                    R.color.neutral_content_medium,
                    null
                ).adjustColorAlpha(.48f)
            )
            val tvCoin = holder.getView<TextView>(R.id.tv_coin)
            // Uniform auto-size shrinks long balances to fit. API 26 and above call the platform
            // method, and older versions go through TextViewCompat. The same pattern repeats for
            // the free-balance and ticket values.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                tvCoin.setAutoSizeTextTypeWithDefaults(TextView.AUTO_SIZE_TEXT_TYPE_UNIFORM)
            } else {
                TextViewCompat.setAutoSizeTextTypeWithDefaults(
                    tvCoin,
                    TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM
                )
            }
            tvCoin.text = coin.toString()
            StatisticsBinder.bindStatistical(tvCoin, AppStaticButtonStat("xxcoin"))
            val freeBalance = LoginManager.getLoginUser().getFreeBalance()
            val freeBalanceRedIv = holder.getView<ImageView>(R.id.free_balance_red_tip_iv)
            // The free-balance dot needs a positive balance and the server flag. It is then shown
            // only while the server's redDate differs from the version stored on the last tap. For
            // example, with a stored "A" and a server "B" the dot shows; after a tap stores "B",
            // it stays hidden until the server sends another value.
            if (freeBalance > 0 && viewData.data.redInfo.isNeedShowRed()) {
                var needShowFreeBalanceRed =
                    viewData.data.redInfo.redDate != XXHostUserCenter.freeBalanceTipVersion
                if (needShowFreeBalanceRed) {
                    freeBalanceRedIv.visibility = View.VISIBLE
                    XXHostUserCenter.setFreeBalanceRedDot(true)
                    // After the flag is set true, the "usercenter_tab" red point is refreshed so
                    // that it can pick up the new state.
                    AdvertisementRedPointHandler.refreshRedPoint("usercenter_tab")
                    StatisticsBinder.bindStatistical(
                        freeBalanceRedIv,
                        AppStaticButtonStat("freecoin_redpoint")
                    )
                } else {
                    freeBalanceRedIv.visibility = View.GONE
                    XXHostUserCenter.setFreeBalanceRedDot(false)
                }
            } else {
                freeBalanceRedIv.visibility = View.GONE
                XXHostUserCenter.setFreeBalanceRedDot(false)
            }
            val tvFreeBalanceText = holder.getView<TextView>(R.id.tv_free_balance_text)
            tvFreeBalanceText.setTextColor(
                ResourcesCompat.getColor(
                    tvFreeBalanceText.context.resources,
                    R.color.neutral_content_medium, null
                )
                    .adjustColorAlpha(.48f)
            )
            val tvFreeBalance: TextView = holder.getView(R.id.tv_free_balance)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                tvFreeBalance.setAutoSizeTextTypeWithDefaults(TextView.AUTO_SIZE_TEXT_TYPE_UNIFORM)
            } else {
                TextViewCompat.setAutoSizeTextTypeWithDefaults(
                    tvFreeBalance,
                    TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM
                )
            }
            tvFreeBalance.text = freeBalance.toString()
            // Tapping records the current redDate as the seen version, so the check above hides
            // the dot on later binds until redDate changes.
            tvFreeBalance.setOnClickListener { v ->
                goUserCenterTab(baseActivity)
                freeBalanceRedIv.visibility = View.GONE
                XXHostUserCenter.setFreeBalanceRedDot(false)
                XXHostUserCenter.freeBalanceTipVersion =
                    viewData.data.redInfo.redDate
                EventTrackAgent.onClick(v)
            }
            val ticket: Int = viewData.data.ticketInfo.count
            val ticketRedIv = holder.getView<ImageView>(R.id.ticket_red_tip_iv)
            // The ticket dot needs a positive count and the server flag, and it is suppressed for
            // the rest of the calendar day in which it was last tapped. With ticketGiftTipTime at
            // 0, the same-day check fails, so the dot can show.
            if (ticket > 0 && viewData.data.ticketInfo.isNeedShowRed()
                && !YWTimeUtil.isSameDayMillis(
                    System.currentTimeMillis(),
                    XXHostUserCenter.ticketGiftTipTime
                )
            ) {
                ticketRedIv.visibility = View.VISIBLE
                XXHostUserCenter.setFreeTicketRedDot(true)
                AdvertisementRedPointHandler.refreshRedPoint("usercenter_tab")
            } else {
                ticketRedIv.visibility = View.GONE
                XXHostUserCenter.setFreeTicketRedDot(false)
            }
            val tvTicketText = holder.getView<TextView>(R.id.tv_ticket_text)
            tvTicketText.setTextColor(
                ResourcesCompat.getColor(
                    tvTicketText.context.resources,
                    R.color.neutral_content_medium, null
                )
                    .adjustColorAlpha(.48f)
            )
            val tvTicket: TextView = holder.getView(R.id.tv_ticket)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                tvTicket.setAutoSizeTextTypeWithDefaults(TextView.AUTO_SIZE_TEXT_TYPE_UNIFORM)
            } else {
                TextViewCompat.setAutoSizeTextTypeWithDefaults(
                    tvTicket,
                    TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM
                )
            }
            tvTicket.text = ticket.toString()
            val tvTicketLayout = holder.getView<RelativeLayout>(R.id.tv_ticket_layout)
            // Tickets open the account page on tab 4 instead of the default 1. The tap timestamp
            // silences the dot until the day changes.
            tvTicketLayout.setOnClickListener { v ->
                goUserCenterTab(baseActivity, 4)
                ticketRedIv.visibility = View.GONE
                XXHostUserCenter.setFreeTicketRedDot(false)
                XXHostUserCenter.ticketGiftTipTime = System.currentTimeMillis()
                EventTrackAgent.onClick(v)
            }
            StatisticsBinder.bindStatistical(tvTicketLayout, AppStaticButtonStat("xxticket"))
            //优惠券
            val coupon = viewData.data.coupon
            val couponRedIv = holder.getView<ImageView>(R.id.coupon_red_tip_iv)
            // A coupon count above the stored last count always shows the dot and stores the new
            // count. Resetting couponTipTime to 0 keeps the daily rule below from hiding it on
            // later binds until the user taps. For example, last 2 and server 3 shows the dot and
            // stores 3.
            if (coupon > XXHostUserCenter.lastCouponCount) {
                XXHostUserCenter.lastCouponCount = coupon
                couponRedIv.visibility = View.VISIBLE
                XXHostUserCenter.setCouponRedDot(true)
                XXHostUserCenter.couponTipTime = 0L
                AdvertisementRedPointHandler.refreshRedPoint("usercenter_tab")
            } else {
                // When the count did not rise, the dot stays on while coupons exist, a count was
                // stored before and there was no tap today. For example, with 3 stored and 3
                // returned, the dot shows until a tap sets couponTipTime to today. A count of 0
                // always hides it, and the stored count is never lowered.
                if (coupon != 0 && XXHostUserCenter
                        .lastCouponCount > 0 && !YWTimeUtil.isSameDayMillis(
                        System.currentTimeMillis(),
                        XXHostUserCenter.couponTipTime
                    )
                ) {
                    couponRedIv.visibility = View.VISIBLE
                    XXHostUserCenter.setCouponRedDot(true)
                    AdvertisementRedPointHandler.refreshRedPoint("usercenter_tab")
                } else {
                    couponRedIv.visibility = View.GONE
                    XXHostUserCenter.setCouponRedDot(false)
                }
            }
            val tvCouponText = holder.getView<TextView>(R.id.tv_coupon_text)
            tvCouponText.setTextColor(
                ResourcesCompat.getColor(
                    tvCouponText.context.resources,
                    R.color.neutral_content_medium, null
                )
                    .adjustColorAlpha(.48f)
            )
            val tvCoupon = holder.getView<TextView>(R.id.tv_coupon)
            tvCoupon.text = coupon.toString()
            val couponLayout = holder.getView<RelativeLayout>(R.id.tv_coupon_layout)
            // Opens the H5 subactivity page built from h5BaseUrl. Clicking also stamps
            // couponTipTime, which turns the dot off for the rest of the day through the rule
            // above.
            couponLayout.setOnClickListener { v13: View? ->
                URLCenter.excuteURL(
                    baseActivity,
                    ServerUrl.h5BaseUrl + "h5/subactivity"
                )
                couponRedIv.visibility = View.GONE
                XXHostUserCenter.couponTipTime = System.currentTimeMillis()
                XXHostUserCenter.setCouponRedDot(false)
                EventTrackAgent.onClick(v13)
            }
            StatisticsBinder.bindStatistical(couponLayout, AppStaticButtonStat("coupon"))
            val recharge = holder.getView<TextView>(R.id.account_charge)
            val chargeGiftTip = holder.getView<TextView>(R.id.charge_gift)
            chargeGiftTip.background = BubbleDrawable(
                ContextCompat.getColor(baseActivity, R.color.keep_red500),
                YWCommonUtil.dpToPx(4f),
                3,
                1,
                0,
                YWCommonUtil.dpToPx(7f),
                YWCommonUtil.dpToPx(3.5f)
            )
            chargeGiftTip.text = viewData.data.recharge.tips
            // The gift bubble is hidden when the server tip is empty or when recharge was already
            // tapped today. Otherwise it is shown and the charge red-dot flag is raised.
            if (chargeGiftTip.text == null || chargeGiftTip.text.isEmpty()
                || YWTimeUtil.isSameDayMillis(
                    System.currentTimeMillis(),
                    XXHostUserCenter.chargeGiftTipTime
                )
            ) {
                chargeGiftTip.visibility = View.GONE
                XXHostUserCenter.setFreeChargeRedDot(false)
            } else {
                chargeGiftTip.visibility = View.VISIBLE
                XXHostUserCenter.setFreeChargeRedDot(true)
                AdvertisementRedPointHandler.refreshRedPoint("usercenter_tab")
            }
            // Recharge starts payment through JSPay and stamps chargeGiftTipTime, which keeps the
            // bubble hidden on binds later the same day.
            recharge.setOnClickListener { v: View? ->
                startCharge(baseActivity)
                chargeGiftTip.visibility = View.GONE
                XXHostUserCenter.setFreeChargeRedDot(false)
                XXHostUserCenter.chargeGiftTipTime = System.currentTimeMillis()
                EventTrackAgent.onClick(v)
            }
            StatisticsBinder.bindStatistical(recharge, AppStaticButtonStat("recharge"))
            // The coin and free-balance rows both lead to account tab 1. The free-balance number
            // has its own listener, set earlier, which also clears the dot.
            holder.getView<RelativeLayout>(R.id.tv_coin_layout)
                .setOnClickListener { v: View? ->
                    goUserCenterTab(baseActivity)
                    EventTrackAgent.onClick(v)
                }
            val tvFreeBalanceLayout = holder.getView<RelativeLayout>(R.id.tv_free_balance_layout)
            tvFreeBalanceLayout.setOnClickListener { v: View? ->
                goUserCenterTab(baseActivity)
                EventTrackAgent.onClick(v)
            }
            StatisticsBinder.bindStatistical(
                holder.getView<RelativeLayout>(R.id.tv_coin_layout),
                AppStaticButtonStat("xxcoin")
            )
            StatisticsBinder.bindStatistical(
                holder.getView<RelativeLayout>(R.id.tv_free_balance_layout),
                AppStaticButtonStat("freecoin")
            )
            StatisticsBinder.bindStatistical(
                holder.getView<ImageView>(R.id.free_balance_red_tip_iv),
                AppStaticButtonStat("freecoin_redpoint")
            )
        } else {
            // In the logged-out panel, the VIP block always shows the description and the open
            // button, with the text taken from vipDetail when vipInfo is present.
            val logoutTvVipTime = holder.getView<TextView>(R.id.logout_tv_vip_time)
            logoutTvVipTime.visibility = View.GONE
            val logoutTvVipDesc = holder.getView<TextView>(R.id.logout_tv_vip_desc)
            logoutTvVipDesc.visibility = View.VISIBLE
            val logoutTvVipOpen = holder.getView<TextView>(R.id.logout_tv_vip_open)
            logoutTvVipOpen.visibility = View.VISIBLE
            val logoutTvVipDescText = holder.getView<TextView>(R.id.logout_tv_vip_desc)
            val vipInfo = viewData.data.vipInfo
            logoutTvVipDescText.text = vipInfo?.vipDetail
            holder.getView<FrameLayout>(R.id.account_area).visibility = View.GONE
            val myAccount = holder.getView<FrameLayout>(R.id.my_account_login_out)
            myAccount.visibility = View.VISIBLE
            // The account area only triggers login here; the account page opens from the
            // login-next-task after login succeeds.
            myAccount.setOnClickListener { v1: View? ->
                requireLogin(baseActivity, object : CommonDataCallback<String?> {
                    override fun onDataLoaded(data: String?, statusCode: Int) {
                        goUserCenterTab(baseActivity)
                    }

                    override fun onError(message: String?, statusCode: Int) {}
                })
                EventTrackAgent.onClick(v1)
            }
            StatisticsBinder.bindStatistical(myAccount, AppStaticButtonStat("my_account_not_login"))
            val recharge = holder.getView<TextView>(R.id.account_charge_login_out)
            recharge.visibility = View.VISIBLE
            // Recharge waits for a successful login before starting the charge flow.
            recharge.setOnClickListener { v12: View? ->
                requireLogin(baseActivity, object : CommonDataCallback<String?> {
                    override fun onDataLoaded(data: String?, statusCode: Int) {
                        startCharge(baseActivity)
                    }

                    override fun onError(message: String?, statusCode: Int) {}
                })
                EventTrackAgent.onClick(v12)
            }
            StatisticsBinder.bindStatistical(recharge, AppStaticButtonStat("recharge_not_login"))
        }
        // Both VIP card roots are wired whatever the login state, since the layout decides which
        // one is visible. This one goes straight to openUrlWithLogin with source=0.
        val vipCardRoot = holder.getView<RelativeLayout>(R.id.vip_card_root)
        vipCardRoot.setOnClickListener { v1: View? ->
            openUrlWithLogin(ServerUrl.H5.memberUrl + "?source=0")
            EventTrackAgent.onClick(v1)
        }
        StatisticsBinder.bindStatistical(vipCardRoot, AppStaticButtonStat("vip_button"))
        val logoutVipCardRoot = holder.getView<RelativeLayout>(R.id.logout_vip_card_root)
        // Logs in first through requireLogin. After a successful login, openUrlWithLogin opens the
        // member page directly if LoginManager then reports the user logged in.
        logoutVipCardRoot.setOnClickListener { v12: View? ->
            requireLogin(baseActivity, object : CommonDataCallback<String?> {
                override fun onDataLoaded(data: String?, statusCode: Int) {
                    openUrlWithLogin(
                        ServerUrl.H5.memberUrl + "?source=0"
                    )
                }

                override fun onError(message: String?, statusCode: Int) {}
            })
            EventTrackAgent.onClick(v12)
        }
        StatisticsBinder.bindStatistical(logoutVipCardRoot, AppStaticButtonStat("vip_button"))
        return true
    }

    /**
     * When logged in, opens the URL through the stored activity. Otherwise, if that activity is a
     * ReaderBaseActivity, it registers a next-task that opens the URL only on result 1 and then
     * starts login. For any other activity type, the call does nothing.
     */
    private fun openUrlWithLogin(url: String) {
        if (LoginManager.isLogin()) {
            URLCenter.excuteURL(activity, url)
        } else {
            val activity = activity
            if (activity is ReaderBaseActivity) {
                (activity as ReaderBaseActivity).setLoginNextTask { i: Int ->
                    // 1: login succeeded
                    if (i == 1) {
                        URLCenter.excuteURL(
                            this.activity,
                            url
                        )
                    }
                }
            }
            if (activity is ReaderBaseActivity) {
                (activity as ReaderBaseActivity).startLogin()
            }
        }
    }

    /**
     * Builds the account H5 URL with the tab as a query parameter; for example, tab 4 gives
     * accountUrl + "?tab=4". Any exception from URLCenter is printed and swallowed, so a failed
     * navigation leaves the card unchanged.
     */
    private fun goUserCenterTab(activity: Activity, tab: Int = 1) {
        try {
            URLCenter.excuteURL(activity, ServerUrl.H5.accountUrl + "?tab=" + tab, null)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun startCharge(activity: Activity) {
        // Starts a recharge with fixed arguments through JSPay, bound to the given activity.
        JSPay(activity).startCharge(activity, 0, "", "cz003")
    }

    /**
     * Returns true when it had to start login and false when the user was already logged in. In
     * the false case the callback is not called, so onDataLoaded runs only after a login that this
     * call started.
     */
    private fun requireLogin(activity: Activity, dataCallback: CommonDataCallback<String?>?): Boolean {
        if (!LoginManager.isLogin()) {
            // The activity must be a ReaderBaseActivity; any other type makes this cast throw
            // ClassCastException.
            val readerActivity = activity as ReaderBaseActivity
            // Result 1 means login succeeded, and only then is the callback invoked with an empty
            // string and status 0. Any other result silently drops the queued action.
            readerActivity.setLoginNextTask { i: Int ->
                // 1: login succeeded
                if (i == 1) {
                    if (dataCallback != null) {
                        dataCallback.onDataLoaded("", 0)
                    }
                    Logger.d("UserCenterAccountBindItem", "ILoginNextTask.TYPE_SUCCESS", true)
                }
            }
            // Login starts only after the next-task is registered, so the success result can find
            // the callback.
            readerActivity.startLogin()
            return true
        }
        return false
    }

    companion object
}
