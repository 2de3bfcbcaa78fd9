/*
 * Fills the user-center profile card from an XXUserCenterNetResponse, switching the whole layout
 * on LoginManager.isLogin() at bind time. When logged in, it shows the avatar, avatar dress,
 * nickname, VIP level, reviewer and monthly-VIP tags and a grade badge. Their click handlers open
 * URLs, a VIP dialog or a web page, and each reports through EventTrackAgent. When logged out, it
 * hides the profile block and offers login buttons chosen from the last login type and the
 * all-free config. Login taps go to ensureLogin, which casts the host activity to
 * ReaderBaseActivity, or to startLogin, which is only reached after an is-check on that type.
 */
package com.xx.reader.main.usercenter.item

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentActivity
import com.bumptech.glide.Glide
import com.qq.reader.activity.ReaderBaseActivity
import com.qq.reader.common.imageloader.YWImageOptionUtil
import com.qq.reader.common.qurl.URLCenter
import com.qq.reader.common.stat.spider.AppStaticButtonStat
import com.qq.reader.common.utils.ColorDrawableUtils
import com.qq.reader.common.utils.JumpActivityUtil
import com.qq.reader.common.utils.NightModeUtil
import com.qq.reader.component.logger.Logger
import com.qq.reader.login.client.api.define.LoginConfig
import com.qq.reader.login.client.api.define.LoginManager
import com.qq.reader.login.client.impl.XXLoginActivity
import com.qq.reader.pageframe.BaseCommonViewBindItem
import com.qq.reader.pageframe.CommonViewHolder
import com.qq.reader.statistics.EventTrackAgent
import com.qq.reader.statistics.StatisticsBinder
import com.xx.reader.R
import com.xx.reader.ReaderApplication
import com.xx.reader.appconfig.XXAllFreeConfig
import com.xx.reader.main.usercenter.XXUserCenterConfig
import com.xx.reader.main.usercenter.XXUserCenterNetResponse
import com.xx.reader.main.usercenter.XXUserCenterVipDialog
import com.ixlefen.baseutil.YWCommonUtil
import com.ixlefen.baseutil.YWResUtil
import com.ixlefen.component.imageloader.YWImageLoader

class XXUserCenterUserInfoBindItem(viewData: XXUserCenterNetResponse) :
    BaseCommonViewBindItem<XXUserCenterNetResponse>(viewData) {
    override fun getLayoutId(): Int = R.layout.xx_host_user_center_item_user_info_card_layout

    /**
     * 显示VIP详情弹窗
     */
    private fun showVipDialog(activity: Activity, desc: String, level: Int) {
        // A new dialog is built on every tap, with the welfare text as its body and the level
        // appended to the fixed title prefix. For example, level 3 ends the title with VIP3.
        XXUserCenterVipDialog(activity).apply {
            setVipContent(desc)
            setVipTitle("当前等级VIP$level")
            show()
        }
    }

    /**
     * 启动登录页面
     */
    private fun startLogin(activity: ReaderBaseActivity) {
        // Delegates to the activity's own no-argument startLogin, unlike ensureLogin, which picks
        // a login type and handles a progress display.
        activity.startLogin()
    }

    @SuppressLint("CheckResult")
    override fun bindItem(holder: CommonViewHolder, activity: FragmentActivity): Boolean {
        val fillColorAlpha10 = ColorDrawableUtils.applyAlpha(activity.resources.getColor(R.color.common_color_red500), 0.1f)
        val strokeColorAlpha50 = ColorDrawableUtils.applyAlpha(activity.resources.getColor(R.color.common_color_red500), 0.5f)
        val drawable = ColorDrawableUtils.ShapeDrawableBuilder()
        drawable.setCornerRadius(YWCommonUtil.dpToPx(20f))
            .setStrokeColor(strokeColorAlpha50)
            .setSolidColor(fillColorAlpha10)
            .setStrokeWidth(YWCommonUtil.dpToPx(1f))
            .build()

        // Login state is read once per bind, so a later login or logout changes nothing on screen
        // until the item is bound again.
        if (LoginManager.isLogin()) {
            val userInfo = data.data.userInfo
            val userInfoContainerView = holder.getView<View>(R.id.user_center_user_info)
            userInfoContainerView.visibility = View.VISIBLE
            // The listener uses the userInfo captured at bind time and only runs its qurl when the
            // view's context is an Activity.
            userInfoContainerView.setOnClickListener { view ->
                val context = userInfoContainerView.context
                if (context is Activity) {
                    URLCenter.excuteURL(context, userInfo.userQurl)
                }
                EventTrackAgent.onClick(view)
            }

            // The server nickname wins when it is non-empty; otherwise the stored login user's
            // nickname is used.
            var nickName = LoginManager.getLoginUser().nickname
            if (data.data.userInfo.nickName.isNotEmpty()) {
                nickName = data.data.userInfo.nickName
            }

            val loginOutBtnContainer =
                holder.getView<LinearLayout>(R.id.user_center_user_info_login_out)
            loginOutBtnContainer.visibility = GONE

            // The avatar gets the same fallback, but here blank strings also count as missing,
            // unlike in the nickname check.
            var headerImg = userInfo.icon
            if (headerImg.isNullOrBlank()) {
                headerImg = LoginManager.getLoginUser().avatarUrl
            }
            val userIconImageView: ImageView = holder.getView(R.id.user_center_user_icon_iv)
            YWImageLoader.displayImageWithConfigAndProgress(userIconImageView,
                headerImg,
                YWImageOptionUtil.getInstance().userIconCircleConfig())
            StatisticsBinder.bindStatistical(userIconImageView,
                AppStaticButtonStat("head_sculpture"));

            val dressIconImageView: ImageView =
                holder.getView(R.id.user_center_user_icon_iv_dress)
            val headerIconsDress = userInfo.avatarDressUrl
            // The dress image is loaded with Glide straight from avatarDressUrl, with no fallback
            // source.
            Glide.with(dressIconImageView.context)
                .load(headerIconsDress)
                .into(dressIconImageView)

            holder.getView<TextView>(R.id.user_center_user_name_tv).text = nickName
            // Logged-in users see neither the new-device nor the old-device login prompt.
            holder.getView<TextView>(R.id.user_center_login_old_device).visibility = GONE
            val newDeviceImageView: ImageView =
                holder.getView(R.id.user_center_login_new_device)
            newDeviceImageView.visibility = GONE

            val vipTv = holder.getView<TextView>(R.id.user_center_user_vip_tv)
            // For example, userLevel 5 shows VIP5. The listener reads data again when tapped, so
            // the dialog uses whatever data holds at click time.
            vipTv.text = "VIP" + data.data.userLevelInfo.userLevel
            vipTv.setOnClickListener { view ->
                showVipDialog(activity,
                    data.data.userLevelInfo.userLevelWelfareDesc,
                    data.data.userLevelInfo.userLevel)
                EventTrackAgent.onClick(view)
            }
            val showVipIcon = data.data.userLevelInfo.oldReader;
            // The VIP text is shown only when oldReader is exactly "1". Any other value, blank or
            // null hides it.
            if (!showVipIcon.isNullOrBlank() && showVipIcon == "1") {
                vipTv.visibility = VISIBLE
            } else {
                vipTv.visibility = GONE
            }
            StatisticsBinder.bindStatistical(vipTv, AppStaticButtonStat("vip_icon"))
            //书评官标签
            val userTagCommentOfficerIcon: TextView =
                holder.getView(R.id.ugc_tag_comment_officer);
            userTagCommentOfficerIcon.background = YWResUtil.getDrawable2(
                userTagCommentOfficerIcon.context,
                R.drawable.ic_usertag_comment_officer)
            //vip标签
            val continueMonthVip: TextView = holder.getView(R.id.ugc_tag_vip);
            continueMonthVip.background = YWResUtil.getDrawable2(
                continueMonthVip.context,
                R.drawable.ic_usertag_vip)
            // The monthly VIP tag appears only when vipStatus is 1; a null vipInfo hides it.
            if (data.data.vipInfo != null && data.data.vipInfo?.vipStatus == 1) {
                continueMonthVip.visibility = VISIBLE
            } else {
                continueMonthVip.visibility = GONE
            }
            // bookReviewer is compared with true, so both null and false hide the tag and leave no
            // listener set here.
            if (data.data.userInfo.bookReviewer == true) {//是否为书评官
                userTagCommentOfficerIcon.visibility = VISIBLE
                userTagCommentOfficerIcon.setOnClickListener { view ->
                    val context = userTagCommentOfficerIcon.context
                    if (context is Activity) {
                        JumpActivityUtil.openWebPage(
                            context,
                            "https://events.reader.example/noah/202210092",
                            null
                        )
                    }
                    EventTrackAgent.onClick(view)
                }

                // The statistic is bound only when the reviewer tag is visible.
                StatisticsBinder.bindStatistical(userTagCommentOfficerIcon, AppStaticButtonStat("evaluator"));
            } else {
                userTagCommentOfficerIcon.visibility = GONE
            }

            val userGradeTv: TextView = holder.getView(R.id.user_center_user_grade_tv)
            val userGrade = data.data.userGradeInfo.userGrade
            // The badge background follows night mode as read at bind time, so switching mode
            // needs a rebind. The text is, for example, Lv.7 for grade 7.
            val bgId = if (NightModeUtil.isDarkMode()) R.drawable.xx_user_center_grade_bg_dark else R.drawable.xx_user_center_grade_bg_light
            userGradeTv.setBackgroundResource(bgId)
            userGradeTv.text = "Lv." + userGrade

            val userGradeRedTipView: View = holder.getView(R.id.user_center_user_grade_red_tip)
            // The red-dot flag is read here and again for showRetTipInt below; both reads happen
            // at bind time.
            if (XXUserCenterConfig.getUserGradeRedTip()) {
                userGradeRedTipView.visibility = VISIBLE
            } else {
                userGradeRedTipView.visibility = GONE
            }
            val userGradeClickView: View =
                holder.getView(R.id.user_center_user_grade_tv_container)
            val showRetTipInt = if (XXUserCenterConfig.getUserGradeRedTip()) 1 else 0

            // 等级页地址带上红点显示状态
            val VipClickUrl = data.data.userGradeInfo.userGradeUrl
            // Appends the red-dot state as a show parameter, using ? or & depending on whether a
            // query is already present. With the dot on, a/grade becomes a/grade?show=1 and
            // a/grade?x=2 becomes a/grade?x=2&show=1. The URL is fixed at bind time, so it carries
            // the state from that moment.
            val userGradeClickUrl =
                if (!VipClickUrl.contains("?")) {
                    "$VipClickUrl?show=$showRetTipInt"
                } else {
                    "$VipClickUrl&show=$showRetTipInt"
                }

            userGradeClickView.setOnClickListener { view ->
                try {
                    // The red-dot flag is cleared only if excuteURL returns without throwing. The
                    // dot view itself is not hidden here, so it stays until the next bind. Errors
                    // are logged and swallowed, and the click is reported either way.
                    URLCenter.excuteURL(activity, userGradeClickUrl)
                    XXUserCenterConfig.setUserGradeRedTip(false)
                } catch (e: java.lang.Exception) {
                    Logger.e(
                        "UserCenterAccountBindItem",
                        "bindView excuteURL gradeUrl error: " + e.message
                    )
                    e.printStackTrace()
                }
                EventTrackAgent.onClick(view)
            }
            StatisticsBinder.bindStatistical(userGradeClickView, AppStaticButtonStat("level"))
        } else {
            // Logged-out path: the profile block is hidden and the login area is shown in its
            // place.
            holder.getView<View>(R.id.user_center_user_info).visibility = GONE
            val loginOutAreaContainer =
                holder.getView<LinearLayout>(R.id.user_center_user_info_login_out)
            loginOutAreaContainer.visibility = View.VISIBLE

            val lastLoginType = LoginConfig.lastLoginType()
            val imgView: ImageView = holder.getView(R.id.login_last_icon)
            val tv: TextView = holder.getView(R.id.login_btn_tv)
            var statisticsTag = ""
            var hasLoginType = 0
            // Only types 1 and 2 get a dedicated icon, label and statistic tag. Any other value
            // leaves hasLoginType at 0 and falls through to the single login-now button.
            when (lastLoginType) {
                1 -> {
                    imgView.setImageResource(R.drawable.xx_qq_icon)
                    tv.text = "QQ登录"
                    statisticsTag = "login_by_qq"
                    hasLoginType = 1
                }
                2 -> {
                    imgView.setImageResource(R.drawable.xx_weixin_icon)
                    tv.text = "微信登录"
                    statisticsTag = "login_by_wx"
                    hasLoginType = 1
                }
            }

            if (hasLoginType != 0) {
                val userCenterUserLoginBtnContainer: ConstraintLayout =
                    holder.getView(R.id.user_center_user_login_btn_container)
                userCenterUserLoginBtnContainer.visibility = View.VISIBLE

                val loginImmediatelyBtnView: TextView =
                    holder.getView(R.id.login_immediately_btn)
                loginImmediatelyBtnView.visibility = View.GONE

                val container: ViewGroup = holder.getView(R.id.login_last_btn)
                container.setOnClickListener {
                    // Passes the remembered type, so ensureLogin starts that login method directly
                    // instead of opening the login page.
                    ensureLogin(activity, lastLoginType)
                    EventTrackAgent.onClick(it)
                }
                // statisticsTag is set together with hasLoginType, so within this branch it is
                // never empty.
                if (!TextUtils.isEmpty(statisticsTag)) {
                    StatisticsBinder.bindStatistical(container, AppStaticButtonStat(statisticsTag))
                }

                val loginOtherView: TextView = holder.getView(R.id.login_other)
                loginOtherView.setOnClickListener {
                    // Uses the default type -1, which opens the full login page.
                    ensureLogin(activity)
                    EventTrackAgent.onClick(it)
                }
                StatisticsBinder.bindStatistical(loginOtherView,
                    AppStaticButtonStat("login_by_other_way"))
            } else {
                val userCenterUserLoginBtnContainer: ConstraintLayout =
                    holder.getView(R.id.user_center_user_login_btn_container)
                userCenterUserLoginBtnContainer.visibility = View.GONE

                val loginImmediatelyBtnView: TextView =
                    holder.getView(R.id.login_immediately_btn)
                loginImmediatelyBtnView.visibility = View.VISIBLE
                loginImmediatelyBtnView.setOnClickListener {
                    ensureLogin(activity)
                    EventTrackAgent.onClick(it)
                }
                StatisticsBinder.bindStatistical(loginImmediatelyBtnView,
                    AppStaticButtonStat("login_now"))
            }

            // When the app is not all-free, an image prompt is shown, picked by night mode;
            // otherwise the old-device text button is shown. Both call startLogin only when the
            // host is a ReaderBaseActivity, and in every case they report the click.
            if (!XXAllFreeConfig.isAllFree()) {
                holder.getView<TextView>(R.id.user_center_login_old_device).visibility = GONE

                val newDeviceImgView: ImageView =
                    holder.getView(R.id.user_center_login_new_device)
                val newDeviceImg = if (NightModeUtil.isDarkMode()) R.drawable.xx_new_user_gift_pop_dark else R.drawable.xx_new_user_gift_pop_light
                newDeviceImgView.setImageResource(newDeviceImg)
                newDeviceImgView.setOnClickListener { view ->
                    if (activity is ReaderBaseActivity) {
                        startLogin(activity)
                    }
                    EventTrackAgent.onClick(view)
                }
                newDeviceImgView.visibility = View.VISIBLE
            } else {
                holder.getView<ImageView>(R.id.user_center_login_new_device).visibility = GONE

                val oldDeviceBtnView: TextView =
                    holder.getView(R.id.user_center_login_old_device)
                oldDeviceBtnView.setOnClickListener { view ->
                    if (activity is ReaderBaseActivity) {
                        startLogin(activity)
                    }
                    EventTrackAgent.onClick(view)
                }
                oldDeviceBtnView.visibility = View.VISIBLE
            }
        }
        return true
    }

    /**
     * 确保用户已登录，如果没有登录则跳转到登录页面
     */
    private fun ensureLogin(activity: Activity, loginType: Int = -1): Boolean {
        // Precondition: activity must be a ReaderBaseActivity. The cast is unchecked and throws
        // ClassCastException otherwise, before the login state is even checked.
        val tempActivity = activity as ReaderBaseActivity
        // If the user is already logged in, nothing happens.
        if (!LoginManager.isLogin()) {
            if (loginType == -1) {//loginType = -1, 跳转到登录页面
                val intent = Intent()
                intent.setClass(tempActivity,XXLoginActivity::class.java)
                intent.putExtra("is_no_display",false)
                tempActivity.startActivity(intent)
            } else {//loginType 不是-1, 按该方式登录并显示加载进度
                // Shows a loading message, starts the login with the given type, and registers a
                // next task that cancels the progress display.
                tempActivity.showProgress(
                    ReaderApplication.getApplicationImp()
                        .getString(R.string.accounts_loading))
                tempActivity.startLogin(loginType, 0, true)
                tempActivity.setLoginNextTask {
                    tempActivity.progressCancel()
                }
            }
        }
        // Returns false on every path, and the callers in this class ignore the result.
        return false
    }

    companion object
}
