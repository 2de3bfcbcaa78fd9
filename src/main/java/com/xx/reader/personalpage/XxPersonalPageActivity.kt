/*
 * Shows a user's personal home page. The activity reads the viewed user's guid from its launch
 * intent, looks up all of its views, observes PersonalPageVM and asks it to load that user's data.
 * Each value that arrives through personalInfoLiveData either brings up the failure view or is
 * bound in three passes: the user header, the medal grid and the recent-reading section. isSelf is
 * set first from the intent guid and then from the loaded user's guid, and it decides which
 * controls, tips and privacy links appear. Pull-to-refresh, the retry button and a return from the
 * privacy settings screen all reload through loadData, and each successful result rebinds the
 * whole page.
 */
package com.xx.reader.personalpage

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.AbsoluteSizeSpan
import android.text.style.ClickableSpan
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.annotation.StringRes
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.qq.reader.common.imagepicker.activity.ImagePreviewSaveActivity
import com.qq.reader.common.imagepicker.bean.ImageItem
import com.qq.reader.common.imagepicker.utils.Utils
import com.qq.reader.common.qurl.URLCenter
import com.qq.reader.common.stat.spider.AppStaticButtonStat
import com.qq.reader.common.stat.spider.AppStaticPageStat
import com.qq.reader.common.utils.JumpActivityUtil
import com.qq.reader.common.utils.NightModeUtil
import com.qq.reader.common.utils.Utility
import com.qq.reader.common.widget.SwipeRefreshLayout
import com.qq.reader.component.logger.Logger
import com.qq.reader.login.client.api.define.LoginManager
import com.qq.reader.statistics.EventTrackAgent
import com.qq.reader.statistics.StatisticsBinder
import com.qq.reader.view.EmptyView
import com.qq.reader.view.ProgressDialogHelper
import com.qq.reader.view.ReaderToast
import com.qq.reader.view.votedialogfragment.CustomTypefaceSpan
import com.tencent.qmethod.pandoraex.monitor.SilentCallMonitor
import com.xx.reader.MainBridge
import com.xx.reader.R
import com.xx.reader.main.usercenter.XXUserCenterConfig
import com.xx.reader.main.usercenter.XXUserCenterVipDialog
import com.xx.reader.mvvm.BaseMVVMActivity
import com.xx.reader.personalpage.bean.PersonalInfo
import com.xx.reader.personalpage.bean.PersonalPageVM
import com.xx.reader.widget.GridItemDecoration
import com.xx.reader.widget.XxPersonalPageSkeletonView
import com.ixlefen.baseutil.JsonUtilKt
import com.ixlefen.baseutil.YWDeviceUtil
import com.ixlefen.baseutil.YWNetUtil
import com.ixlefen.baseutil.YWResUtil
import com.ixlefen.baseutil.YWTimeUtil
import com.ixlefen.baseutil.toDimensionInt
import com.ixlefen.component.imageloader.YWImageLoader

// 个人主页
class XxPersonalPageActivity : BaseMVVMActivity() {

    companion object {
        /**
         * Intent extra key for the viewed user's guid. onCreate treats an empty value, or the
         * literal text "null", as bad input and finishes.
         */
        const val SEE_CURRENT_GUID = "see_current_guid"//查看的用户的guid

        /**
         * The medal grid always shows exactly this many cells. Longer lists are cut to this size
         * and shorter ones are padded with blank medals. The value is also the grid's column
         * count.
         */
        const val MIN_METAL_COUNT = 4
        /**
         * Used only as the column count of the recent-reading grid. The book list passed to the
         * adapter is not trimmed.
         */
        const val RENCEN_READ_MAX_COUNT = 4

        /**
         * Request code for the privacy settings screen. onActivityResult matches it to reload the
         * page after a successful return.
         */
        const val REQUEST_MODIFY_PRIVACY = 100

        /**
         * 跳转到个人主页
         * @param from 页面来源
         */
        @JvmStatic
        fun launch(context: Context?, currentGuid: String?, from: String?) {
            // The "from" extra is read back by reportPageView as the page source for statistics. A
            // missing extra is reported as an empty string.
            val intent = Intent(context, XxPersonalPageActivity::class.java)
            intent.putExtra(SEE_CURRENT_GUID, currentGuid)
            intent.putExtra("from", from)
            context?.startActivity(intent)
        }
    }

    private var rootLayout: ConstraintLayout? = null

    //骨架屏
    private var skeletonView: XxPersonalPageSkeletonView? = null

    private var topBgView: View? = null

    private var backButton: ImageView? = null
    private var moreButton: ImageView? = null
    private var titleBar: RelativeLayout? = null

    private var refreshLayout: SwipeRefreshLayout? = null
    private var scrollView: NestedScrollView? = null

    // 用户信息
    private var userInfoLayout: ConstraintLayout? = null
    private var avatarView: ImageView? = null
    private var avatarDressView: ImageView? = null
    private var nicknameText: TextView? = null
    private var oldVipText: TextView? = null
    private var commentOfficerTag: TextView? = null
    private var userGradeText: TextView? = null
    private var gradeRedTip: View? = null
    private var ipText: TextView? = null
    private var introText: TextView? = null
    private var readTimeText: TextView? = null
    /**
     * Visible only on the user's own page. Visitors get INVISIBLE rather than GONE, so the layout
     * keeps its space.
     */
    private var editUserInfoLayout: FrameLayout? = null

    private var medalLayout: RelativeLayout? = null
    private var medalCountText: TextView? = null
    private var medalList: RecyclerView? = null

    private var ownerLayout: RelativeLayout? = null
    private var normalOwnerLayout: RelativeLayout? = null
    private var recentReadList: RecyclerView? = null
    private var recentReadPrivacyLayout: LinearLayout? = null
    private var privacyTipText: TextView? = null

    private var ownerEmptyLayout: FrameLayout? = null
    private var noRecentReadText: TextView? = null
    private var noReadOrPrivateLayout: RelativeLayout? = null

    private var bottomLogo: ImageView? = null

    /**
     * The two separator bars below are shown or hidden together with the medal section by
     * updateMedalUI.
     */
    private var medalBottomBar: View? = null
    private var recentReadTopBar: View? = null
    /**
     * updateMedalUI sets its top margin to 0 when there are no medals and back to sectionMargin
     * when there are.
     */
    private var innerRecentReadLayout: RelativeLayout? = null//底层父布局，用来设置间距

    private var viewModel: PersonalPageVM? = null

    /**
     * Set once in onCreate from the intent. Used for every data request and for every jump to the
     * medal page.
     */
    private var currentGuid: String = ""//当前查看的用户的guid

    /**
     * Latest data from the view model. When a pull refresh fails while data is already shown, this
     * keeps the old value so the page stays as it was.
     */
    private var personalInfo: PersonalInfo? = null
    /**
     * Starts as a comparison of the intent guid with the logged-in user. bindUserInfo recomputes
     * it from the loaded user's guid.
     */
    private var isSelf: Boolean = false

    /**
     * Set just before a pull-to-refresh load. The observer reads it to choose between a toast and
     * the full failure view.
     */
    private var isPullRefresh = false

    /**
     * Runs once from onCreate, before any data arrives, so is_guest reflects the intent-based
     * isSelf. Page stats get the source and the guest flag; the officer tag and medal section get
     * button stats.
     */
    private fun reportPageView() {
        val map = hashMapOf<String, String>()
        val from = intent?.getStringExtra("from") ?: ""
        map["from"] = from
        map["is_guest"] = if (isSelf) "0" else "1"
        StatisticsBinder.bindActivityPage(
            this, AppStaticPageStat("personal_homepage", JsonUtilKt.toJson(map))
        )

        val is_guest = if (!isSelf) "1" else "0"
        val buttonStatMap = hashMapOf<String, String>()
        buttonStatMap["is_guest"] = is_guest

        //激励官标识
        StatisticsBinder.bindStatistical(
            commentOfficerTag, AppStaticButtonStat("evaluator", JsonUtilKt.toJson(buttonStatMap))
        )

        //勋章
        StatisticsBinder.bindStatistical(medalLayout, AppStaticButtonStat("medal", ""))
    }

    /**
     * Must run after setContentView. loadFailedView is held by the base activity. The method ends
     * by attaching click listeners, so each listener is set once per activity instance.
     */
    private fun initViews() {
        loadFailedView = findViewById(R.id.xx_loading_failed_layout)
        (loadFailedView as? EmptyView)?.setRootViewBackground(R.drawable.skin_background0)

        rootLayout = findViewById(R.id.cl_root_view)
        skeletonView = findViewById(R.id.xx_skeleton_view)
        topBgView = findViewById(R.id.view_top_bg)
        backButton = findViewById(R.id.iv_act_back)
        moreButton = findViewById(R.id.iv_right_more)
        titleBar = findViewById(R.id.common_titler)
        refreshLayout = findViewById(R.id.srl_refresh_layout)
        scrollView = findViewById(R.id.nested_scroll_view)
        userInfoLayout = findViewById(R.id.cl_user_info)
        avatarView = findViewById(R.id.iv_avatar)
        avatarDressView = findViewById(R.id.iv_avatar_dress)
        nicknameText = findViewById(R.id.tv_nickname)
        oldVipText = findViewById(R.id.tv_old_xx_user_vip)
        commentOfficerTag = findViewById(R.id.tv_ugc_tag_comment_officer)
        userGradeText = findViewById(R.id.tv_user_grade)
        gradeRedTip = findViewById(R.id.view_user_grade_red_tip)
        ipText = findViewById(R.id.tv_ip_address)
        introText = findViewById(R.id.tv_user_desc)
        readTimeText = findViewById(R.id.tv_read_total_time)
        editUserInfoLayout = findViewById(R.id.fl_edit_user_info)

        medalLayout = findViewById(R.id.rl_medal_of_honor)
        medalCountText = findViewById(R.id.tv_medal_count)
        medalList = findViewById(R.id.rv_medal_list)

        ownerLayout = findViewById(R.id.rl_owner_layout)
        normalOwnerLayout = findViewById(R.id.rl_owner_layout_normal)
        recentReadList = findViewById(R.id.rv_recent_read_list)
        recentReadPrivacyLayout = findViewById(R.id.ll_owner_recent_read_privacy)
        privacyTipText = findViewById(R.id.tv_owner_set_only_self_can_see)
        ownerEmptyLayout = findViewById(R.id.fl_owner_layout_empty)
        noRecentReadText = findViewById(R.id.tv_owner_no_recent_read)
        noReadOrPrivateLayout = findViewById(R.id.rl_no_read_or_private)

        bottomLogo = findViewById(R.id.iv_bottom_logo)

        medalBottomBar = findViewById(R.id.view_medal_layout_bottom_bar)
        recentReadTopBar = findViewById(R.id.view_recent_read_layout_top_bar)
        innerRecentReadLayout = findViewById(R.id.rl_inner_recent_read)

        // The logo is chosen only here. onPostThemeChanged refreshes the top background but not
        // this image.
        if (NightModeUtil.isDarkMode()) {
            bottomLogo?.setImageResource(R.drawable.ic_xiaoxiang_logo_dark)
        } else {
            bottomLogo?.setImageResource(R.drawable.ic_xiaoxiang_logo_light)
        }

        updateThemeBackground()

        bindClickListeners()
    }

    private fun updateThemeBackground() {
        if (NightModeUtil.isDarkMode()) {
            topBgView?.setBackgroundResource(R.drawable.bg_personal_page_top_half_dark)
        } else {
            topBgView?.setBackgroundResource(R.drawable.bg_personal_page_top_half)
        }

        // Before layout, the title bar and user info heights are still 0, so the height is
        // computed in a posted block after measurement. Example: title 132 px + info 600 px +
        // status bar 72 px + 150 units via toDimensionInt gives the background height.
        topBgView?.post {
            //顶部背景高度：标题栏 + 用户信息 + 状态栏 + 150dp
            val totalHeight =
                (titleBar?.height ?: 0) + (userInfoLayout?.height ?: 0) + YWDeviceUtil.getStatusBarHeight() + 150.toDimensionInt()
            if (totalHeight > 0) {
                Logger.i("XxPersonalPageActivity", "totalHeight = $totalHeight")
                topBgView?.layoutParams?.height = totalHeight
            }
        }
    }

    /**
     * Used while the failure view is shown. The back button is not touched, so the user can still
     * leave the page.
     */
    private fun hideContent() {
        moreButton?.visibility = View.INVISIBLE
        topBgView?.visibility = View.INVISIBLE
        refreshLayout?.visibility = View.INVISIBLE
    }

    private fun showContent() {
        moreButton?.visibility = View.VISIBLE
        topBgView?.visibility = View.VISIBLE
        refreshLayout?.visibility = View.VISIBLE
    }

    private fun initViewModel() {
        //接收数据
        viewModel = ViewModelProvider(this).get(PersonalPageVM::class.java)
        // Every delivery first stops the refresh spinner, whatever the outcome.
        viewModel?.personalInfoLiveData?.observe(this) {
            Logger.i("XxPersonalPageActivity", "将下拉刷新View置为reset状态")
            refreshLayout?.isRefreshing = false
            // A failed pull refresh over existing data only shows a toast and returns, leaving
            // personalInfo and the visible page unchanged.
            if (personalInfo != null && it == null && isPullRefresh) {
                ReaderToast.makeTextWithMessage(this, "网络错误，请稍后重试", Toast.LENGTH_SHORT).show()
                return@observe
            }
            // Any other delivery replaces personalInfo. A null value hides the content and shows
            // the failure view; a non-null value shows the content and binds it.
            isPullRefresh = false
            personalInfo = it
            if (personalInfo == null) {
                //加载失败
                skeletonView?.visibility = View.GONE
                hideContent()
                showFailedView()
            } else {
                //成功拿到了数据
                skeletonView?.visibility = View.GONE
                hideFailedView()
                showContent()
                Logger.i("XxPersonalPageActivity", "接口数据：${JsonUtilKt.toJson(it)}")
                bindPersonalInfo()
            }
        }
    }

    private fun bindPersonalInfo() {
        // bindUserInfo must run first because it recomputes isSelf, which updateRecentReadSection
        // then reads to choose between the owner and visitor layouts.
        val data = personalInfo ?: return

        //用户信息
        bindUserInfo(data.userInfo)

        //勋章列表
        updateMedalUI(data.medalList)

        //最近在读
        updateRecentReadSection(data.userInfo?.hideRecentRead ?: 0, data.recentBookList)
    }

    //曾经的会员信息对话框
    private fun showVipDialog(activity: Activity?, vipContent: String?, vipGrade: Int) {
        // The dialog title is the text "当前等级VIP" followed by the old grade number, for example
        // grade 3 gives "当前等级VIP3".
        val xxUserCenterVipDialog = XXUserCenterVipDialog(activity)
        xxUserCenterVipDialog.setVipContent(vipContent)
        xxUserCenterVipDialog.setVipTitle("当前等级VIP$vipGrade")
        xxUserCenterVipDialog.show()
    }

    private fun updateMedalUI(medalList: List<PersonalInfo.Medal>?) {
        // With no medals, the section and both separator bars are hidden and the recent-reading
        // block's top margin is zeroed so it moves up.
        if (medalList.isNullOrEmpty()) {
            this.medalLayout?.visibility = View.GONE
            this.medalBottomBar?.visibility = View.GONE

            this.recentReadTopBar?.visibility = View.GONE
            val params = innerRecentReadLayout?.layoutParams as? RelativeLayout.LayoutParams
            params?.topMargin = 0
        } else {
            this.medalLayout?.visibility = View.VISIBLE
            this.medalBottomBar?.visibility = View.VISIBLE

            this.recentReadTopBar?.visibility = View.VISIBLE
            val params = innerRecentReadLayout?.layoutParams as? RelativeLayout.LayoutParams
            // The margin is restored here because an earlier bind with no medals may have set it
            // to 0.
            params?.topMargin = sectionMargin

            //勋章信息
            val metalCount = medalList.size
            val medalListTemp = mutableListOf<PersonalInfo.Medal>()
            medalCountText?.text = "${metalCount}个"
            // The count label shows the full size, but the grid gets exactly MIN_METAL_COUNT
            // cells. Example: 7 medals show "7个" and the first 4; 2 medals give 2 real cells plus
            // 2 blank ones with an empty icon; exactly 4 adds no blanks.
            if (metalCount > MIN_METAL_COUNT) {
                for (i in 0 until MIN_METAL_COUNT) {
                    medalListTemp.add(medalList[i])
                }
            } else {
                val remainEmpty = MIN_METAL_COUNT - metalCount
                medalListTemp.addAll(medalList)

                for (i in 0 until remainEmpty) {
                    val emptyMedal = PersonalInfo.Medal()
                    emptyMedal.medalIcon = ""
                    medalListTemp.add(emptyMedal)
                }
            }

            //小屏幕间隔处理
            if (YWDeviceUtil.getScreenWidth() < 400) {
                if (this.medalList?.itemDecorationCount == 0) {
                    val divider = 6.toDimensionInt()
                    this.medalList?.addItemDecoration(GridItemDecoration(this, divider, divider))

                    val marginParams =
                        this.medalList?.layoutParams as? ViewGroup.MarginLayoutParams
                    marginParams?.leftMargin = divider
                    marginParams?.rightMargin = divider
                }
            }

            // The layout manager is created only once, while a new adapter is built on every bind.
            if (this.medalList?.layoutManager == null) {
                this.medalList?.layoutManager = GridLayoutManager(this, MIN_METAL_COUNT)
            }

            val medalAdapter = PersonalMedalAdapter(medalListTemp)
            // Any cell click opens the medal page for the viewed user, the same as tapping the
            // section header.
            medalAdapter.clickAction = {
                MainBridge.jumpToMedal(this@XxPersonalPageActivity, currentGuid)
            }

            this.medalList?.adapter = medalAdapter
        }
    }

    /**
     * Initialized when the activity is constructed, so it is ready before onCreate runs any
     * binding. It is used as a section top margin and as the grade label's side padding.
     */
    private val sectionMargin = 8.toDimensionInt()

    /**
     * Formats the duration and picks a span builder by which markers the text contains. The checks
     * run in order: hour and minute first, then "+", then hour only. A text with "+" and "时" but
     * no "分" therefore goes to the 万 builder. If no marker matches, the text view is left
     * unchanged.
     */
    private fun updateReadTime(readTime: Long) {
        try {
            val result = YWTimeUtil.formatReadingDuration(readTime)
            Logger.i("XxPersonalPageActivity", "result = $result ${result.length}")
            // An empty formatted result hides the label but keeps its space.
            if (result.isEmpty()) {
                readTimeText?.visibility = View.INVISIBLE
                return
            }

            if (result.contains("时") && result.contains("分")) {
                val spannableString = buildHourMinuteSpannable(result)
                readTimeText?.text = spannableString
                return
            }

            if (result.contains("+")) {
                val spannableString = buildWanSpannable(result)
                readTimeText?.text = spannableString
                return
            }

            if (result.contains("时")) {
                val spannableString = buildHourSpannable(result)
                readTimeText?.text = spannableString
                return
            }

        } catch (e: Exception) {
            Logger.i("XxPersonalPageActivity", "设置阅读时长，error：${e.message}")
            readTimeText?.visibility = View.INVISIBLE
        }
    }

    /**
     * Enlarges and restyles the hour digits from offset 5 up to the space before "时", then the
     * minute digits from two characters after that space up to " 分". Example: " 时" at 8 and " 分"
     * at 12 give spans 5..8 and 10..12.
     */
    private fun buildHourMinuteSpannable(result: String): SpannableStringBuilder {
        val spannableString = SpannableStringBuilder(result)
        val indexHour = result.lastIndexOf(" 时")
        val absoluteSizeSpan = AbsoluteSizeSpan(18.toDimensionInt())
        val typefaceSpan = CustomTypefaceSpan(Utility.getSpecialFont("100", true))
        spannableString.setSpan(
            absoluteSizeSpan, 5, indexHour, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        spannableString.setSpan(
            typefaceSpan, 5, indexHour, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        // indexOf finds the first " 分", while the hour marker uses lastIndexOf.
        val indexMinute = result.indexOf(" 分")
        val absoluteSizeSpanMinute = AbsoluteSizeSpan(18.toDimensionInt())
        val typefaceSpanMinute = CustomTypefaceSpan(Utility.getSpecialFont("100", true))
        spannableString.setSpan(
            absoluteSizeSpanMinute, indexHour + 2, indexMinute, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        spannableString.setSpan(
            typefaceSpanMinute, indexHour + 2, indexMinute, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        return spannableString
    }

    /**
     * The number from offset 5 up to "万" gets the 18-size span. "万" and the character after it get
     * a smaller 14-size span. Example: "万" at 7 gives spans 5..7 and 7..9.
     */
    private fun buildWanSpannable(result: String): SpannableStringBuilder {
        val spannableString = SpannableStringBuilder(result)

        val index = result.indexOf("万")
        val absoluteSizeSpan = AbsoluteSizeSpan(18.toDimensionInt())
        val typefaceSpan = CustomTypefaceSpan(Utility.getSpecialFont("100", true))
        spannableString.setSpan(
            absoluteSizeSpan, 5, index, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        spannableString.setSpan(
            typefaceSpan, 5, index, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        val unitAbsoluteSizeSpan = AbsoluteSizeSpan(14.toDimensionInt())
        val unitTypefaceSpan = CustomTypefaceSpan(Utility.getSpecialFont("100", true))
        spannableString.setSpan(
            unitAbsoluteSizeSpan, index, index + 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        spannableString.setSpan(
            unitTypefaceSpan, index, index + 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        return spannableString
    }

    /**
     * Only the number before the last " 时" is enlarged, starting at offset 5. Example: " 时" at 7
     * gives span 5..7.
     */
    private fun buildHourSpannable(result: String): SpannableStringBuilder {
        val spannableString = SpannableStringBuilder(result)

        val index = result.lastIndexOf(" 时")
        val absoluteSizeSpan = AbsoluteSizeSpan(18.toDimensionInt())
        val typefaceSpan = CustomTypefaceSpan(Utility.getSpecialFont("100", true))
        spannableString.setSpan(
            absoluteSizeSpan, 5, index, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        spannableString.setSpan(
            typefaceSpan, 5, index, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        return spannableString
    }

    /**
     * The shared reload path for retry, pull-to-refresh and the privacy result. onCreate bypasses
     * it and calls the view model directly, so its first request skips this network check.
     */
    private fun loadData(isPullToRefresh: Boolean = false) {
        val netConnected = YWNetUtil.isNetworkAvailable(this)
        if (netConnected) {
            // The skeleton appears only for non-pull loads, since a pull refresh already shows its
            // own spinner.
            if (!isPullToRefresh) {
                skeletonView?.visibility = View.VISIBLE
            }
        } else {
            ReaderToast.makeTextWithMessage(this, "网络错误，请稍后重试", Toast.LENGTH_SHORT).show()
            Logger.i("XxPersonalPageActivity", "retryLoadData 将下拉刷新View置为reset状态")
            refreshLayout?.isRefreshing = false
            return
        }

        hideFailedView()
        viewModel?.loadData(lifecycleScope, currentGuid)
    }

    /**
     * 【最近在读】的tips，用户隐私设置
     */
    private fun updateRecentReadSection(hideRecentRead: Int, books: List<PersonalInfo.RecentBook>?) {
        // On the owner's own page the visitor placeholder is always hidden. An empty list shows a
        // prompt with a clickable link, and a non-empty list shows the grid.
        if (isSelf) {
            noReadOrPrivateLayout?.visibility = View.GONE
            if (books.isNullOrEmpty()) {
                //显示空内容
                normalOwnerLayout?.visibility = View.GONE
                ownerEmptyLayout?.visibility = View.VISIBLE

                // LinkMovementMethod is needed so the ClickableSpan in the text receives taps.
                noRecentReadText?.text = buildNoRecentReadText()
                noRecentReadText?.movementMethod = LinkMovementMethod.getInstance()
                StatisticsBinder.bindStatistical(
                    noRecentReadText, AppStaticButtonStat("recently_read_blue_link_bookcity")
                )
            } else {
                //展示内容
                ownerEmptyLayout?.visibility = View.GONE

                normalOwnerLayout?.visibility = View.VISIBLE
                updateRecentReadList(books)

                // Only value 1 means visible only to the owner. It adds a tip whose link opens the
                // privacy settings. Any other value hides the tip.
                if (hideRecentRead == 1) {
                    //仅自己可见 1
                    privacyTipText?.text = buildPrivacyText()
                    privacyTipText?.movementMethod = LinkMovementMethod.getInstance()
                    recentReadPrivacyLayout?.visibility = View.VISIBLE

                    StatisticsBinder.bindStatistical(
                        recentReadPrivacyLayout,
                        AppStaticButtonStat("recently_read_blue_link_setting")
                    )
                } else {
                    //对所有人可见
                    recentReadPrivacyLayout?.visibility = View.GONE
                }
            }
        } else {
            // Visitors see the list only when it is not private (any value other than 1, including
            // the defaults) and not empty. Otherwise the whole section is replaced by the
            // placeholder.
            if (hideRecentRead != 1 && !books.isNullOrEmpty()) {
                //显示内容
                noReadOrPrivateLayout?.visibility = View.GONE

                ownerLayout?.visibility = View.VISIBLE
                normalOwnerLayout?.visibility = View.VISIBLE
                recentReadPrivacyLayout?.visibility = View.GONE
                ownerEmptyLayout?.visibility = View.GONE
                updateRecentReadList(books)
            } else {
                //隐藏最近在读内容
                if (hideRecentRead == 1) {
                    Logger.i("XxPersonalPageActivity", "该用户未公开最近在读")
                }
                if (books.isNullOrEmpty()) {
                    Logger.i("XxPersonalPageActivity", "该用户最近在读列表为空")
                }

                ownerLayout?.visibility = View.GONE
                noReadOrPrivateLayout?.visibility = View.VISIBLE
            }
        }
    }

    /**
     * 【最近在读】的内容列表
     */
    private fun updateRecentReadList(books: List<PersonalInfo.RecentBook>?) {
        // The owner and visitor branches already check for an empty list; this guard covers any
        // other caller.
        if (books.isNullOrEmpty()) {
            recentReadList?.visibility = View.GONE
        } else {
            recentReadList?.visibility = View.VISIBLE
            // The decoration and side margins are added only once, so repeated binds do not stack
            // spacing.
            if (recentReadList?.itemDecorationCount == 0) {
                val divider = 6.toDimensionInt()
                recentReadList?.addItemDecoration(GridItemDecoration(this, divider, divider))

                val params = recentReadList?.layoutParams as? ViewGroup.MarginLayoutParams
                params?.leftMargin = divider
                params?.rightMargin = divider
            }

            val recentReadAdapter = PersonalRecentReadAdapter(books)
            // Unlike the medal grid, the layout manager is replaced on every bind along with the
            // adapter.
            recentReadList?.layoutManager = GridLayoutManager(this, RENCEN_READ_MAX_COUNT)
            // A book tap runs the book's qurl through URLCenter.
            recentReadAdapter.setOnClickAction {
                URLCenter.excuteURL(this, it.qurl)
            }
            recentReadList?.adapter = recentReadAdapter
        }
    }

    private fun showHomePageSettings() {
        // Decided from the intent guid, not from the loaded data, so it works even before data
        // arrives.
        val isSelfHomePage =
            currentGuid == LoginManager.getLoginUser().loginApi//当前处于自己的homePage，可以点击设置相关的按钮。
        // 2 is the fallback when no data or flag is loaded, and the dialog receives it unchanged.
        val hideRecentReadSettings =
            personalInfo?.userInfo?.hideRecentRead ?: 2//recentRead 1仅自己可见（隐藏）0全部可见（不隐藏）
        val homePageSettingDialog =
            XXPersonalHomePageSettingDialog.newInstance(isSelfHomePage, currentGuid, hideRecentReadSettings)
        homePageSettingDialog.show(supportFragmentManager, "XXPersonalHomePageSettingDialog")
    }

    private fun bindUserInfo(userInfo: PersonalInfo.UserInfo?) {
        if (userInfo == null) {
            return
        }
        // Recomputed from the loaded user's guid, which replaces the intent-based value set in
        // onCreate.
        isSelf = userInfo.guid == LoginManager.getLoginUser().loginApi
        if (isSelf) {
            //老等级
            oldVipText?.text = "VIP${userInfo.oldGrade}"
            if (userInfo.oldGrade > 0) {
                oldVipText?.visibility = View.VISIBLE
            } else {
                oldVipText?.visibility = View.GONE
            }
            editUserInfoLayout?.visibility = View.VISIBLE
        } else {
            //非本人不可以编辑
            editUserInfoLayout?.visibility = View.INVISIBLE
        }

        // Visitors lose the label's drawables and compound padding, and get symmetric side padding
        // instead.
        if (!isSelf) {
            userGradeText?.setPadding(sectionMargin, 0, sectionMargin, 0)
            userGradeText?.setCompoundDrawables(null, null, null, null)
            userGradeText?.compoundDrawablePadding = 0
        }

        //新等级
        userGradeText?.apply {
            this.typeface = Utility.getSpecialFont("100", true)
            if (NightModeUtil.isDarkMode()) {
                setBackgroundResource(R.drawable.xx_user_center_grade_bg_dark)
            } else {
                setBackgroundResource(R.drawable.xx_user_center_grade_bg_light)
            }
            text = "Lv.${userInfo.grade}"

            // Only the owner with a non-empty grade URL jumps. The red tip is cleared and its
            // stored flag set to false after the jump. The click is tracked in every case.
            setOnClickListener {
                val show = if (XXUserCenterConfig.getUserGradeRedTip()) 1 else 0
                val userGradeUrl = personalInfo?.userInfo?.userGradeUrl ?: ""
                if (userGradeUrl.isNotEmpty() && isSelf) {
                    var url: String
                    // Appends show=1 or 0 from the red-tip flag, using "?" or "&" depending on
                    // whether a query string exists. Example: "a/b" becomes "a/b?show=1" and
                    // "a/b?x=1" becomes "a/b?x=1&show=0".
                    url = if (!userGradeUrl.contains("?")) {
                        "$userGradeUrl?show=$show"
                    } else {
                        "$userGradeUrl&show=$show"
                    }
                    gradeRedTip?.visibility = View.GONE
                    URLCenter.excuteURL(this@XxPersonalPageActivity, url)
                    XXUserCenterConfig.setUserGradeRedTip(false)
                }
                EventTrackAgent.onClick(it)
            }
        }
        // The red tip shows only on the owner's page while the stored flag is still set.
        if (XXUserCenterConfig.getUserGradeRedTip() && isSelf) {
            gradeRedTip?.visibility = View.VISIBLE
        } else {
            gradeRedTip?.visibility = View.GONE
        }

        //激励官标识
        if (userInfo.commentOfficer()) {
            commentOfficerTag?.visibility = View.VISIBLE
            val incentiveDrawable = YWResUtil.getDrawable2(this, R.drawable.ic_usertag_comment_officer)
            commentOfficerTag?.background = incentiveDrawable
        } else {
            commentOfficerTag?.visibility = View.GONE
        }

        //头像
        YWImageLoader.displayImageSized(
            avatarView,
            userInfo.avatarUrl,
            R.drawable.skin_user_center_default_user_icon
        )

        //头像挂件
        YWImageLoader.displayImageSized(
            avatarDressView,
            userInfo.avatarDressUrl
        )

        //昵称
        nicknameText?.text = userInfo.name

        //ip
        ipText?.text = "IP属地 ${userInfo.ip}"

        // An empty intro gets a prompt: one string for the owner and another for visitors.
        if (userInfo.intro.isNullOrEmpty()) {
            if (isSelf) {
                introText?.text = getString(R.string.xx_intro_yourself)
            } else {
                introText?.text = getString(R.string.xx_he_is_think_intro_self)
            }
        } else {
            introText?.text = userInfo.intro
        }

        //阅读时长
        userInfo.totalReadTime?.run {
            updateReadTime(this.toLong())
        }
    }

    private fun bindClickListeners() {
        backButton?.setOnClickListener {
            finish()
            EventTrackAgent.onClick(it)
        }

        moreButton?.setOnClickListener {
            showHomePageSettings()
            EventTrackAgent.onClick(it)
        }

        // Does nothing unless an avatar URL exists. The view's size and on-screen rect go with the
        // single image to the preview screen.
        avatarView?.setOnClickListener {
            personalInfo?.userInfo?.avatarUrl?.apply {
                val imageItem = ImageItem()
                imageItem.path = this
                imageItem.width = avatarView?.width ?: 0
                imageItem.height = avatarView?.height ?: 0
                imageItem.displayRect = Utils.getDisplayRect(avatarView)
                ImagePreviewSaveActivity.startPreviewActivity(
                    this@XxPersonalPageActivity, 0, 0, listOf(imageItem)
                )
            }
            EventTrackAgent.onClick(it)
        }

        editUserInfoLayout?.setOnClickListener {
            XXPersonalPageEditActivity.launch(this)
            EventTrackAgent.onClick(it)
        }
        StatisticsBinder.bindStatistical(editUserInfoLayout, AppStaticButtonStat("edit"))

        // The flag is set before loading so the observer can tell a failed refresh from a first
        // load.
        refreshLayout?.setOnRefreshListener {
            isPullRefresh = true
            loadData(true)
        }

        //加载失败页的重试按钮
        (loadFailedView as? EmptyView)?.setButtonClickListener {
            loadData()
            EventTrackAgent.onClick(it)
        }

        medalLayout?.setOnClickListener {
            MainBridge.jumpToMedal(this@XxPersonalPageActivity, currentGuid)
            EventTrackAgent.onClick(it)
        }

        // The dialog opens only when a description exists. The grade falls back to 0.
        oldVipText?.setOnClickListener {
            //曾经的会员，点击后展示会员说明对话框
            val oldVipDesc = personalInfo?.userInfo?.userLevelWelfareDesc ?: ""
            val grade = personalInfo?.userInfo?.oldGrade ?: 0
            if (oldVipDesc.isNotEmpty()) {
                showVipDialog(this, oldVipDesc, grade)
            }
            EventTrackAgent.onClick(it)
        }

        // Opens a fixed web page for the officer activity, whatever the user data.
        commentOfficerTag?.setOnClickListener {
            //点击跳转到激励官活动页
            val url = "https://events.example/noah/202210092"
            JumpActivityUtil.openWebPage(this, url, null)
            EventTrackAgent.onClick(it)
        }
    }

    /**
     * The tappable range is the five characters of "去书城找书" found in the string resource. A tap
     * opens the book store.
     */
    private fun buildNoRecentReadText(): SpannableStringBuilder {
        val content = getString(R.string.xx_no_recent_read)
        val index = content.indexOf("去书城找书")
        val spannableStringBuilder = SpannableStringBuilder(content)
        val clickableSpan: ClickableSpan = object : ClickableSpan() {
            override fun onClick(widget: View) {
                Logger.i("XxPersonalPageActivity", "点击去书城找书")
                JumpActivityUtil.goBookStore(this@XxPersonalPageActivity, null, false, "100001", 0)
                EventTrackAgent.trackViewClickDirect(widget)
            }

            override fun updateDrawState(ds: TextPaint) {
                ds.color = YWResUtil.getColor(this@XxPersonalPageActivity, R.color.primary_content)
                ds.isUnderlineText = false//去除下划线
            }
        }
        // index + 5 matches the five-character phrase, so the span ends right after it.
        spannableStringBuilder.setSpan(
            clickableSpan, index, index + 5, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        return spannableStringBuilder
    }

    private fun buildPrivacyText(): SpannableStringBuilder {
        val content = getString(R.string.xx_recent_read_only_self_can_see)
        val index = content.indexOf("主页设置")
        val spannableStringBuilder = SpannableStringBuilder(content)
        val clickableSpan: ClickableSpan = object : ClickableSpan() {
            override fun onClick(widget: View) {
                // Only the owner starts the settings screen, passing the current privacy flag (2
                // if unknown). The result comes back through onActivityResult.
                if (isSelf) {
                    val intent = Intent(this@XxPersonalPageActivity, XxPersonHomePageSettingActivity::class.java).apply {
                        val hideRecentRead =
                            personalInfo?.userInfo?.hideRecentRead ?: 2
                        putExtra("hideRecentRead", hideRecentRead)
                    }
                    startActivityForResult(intent, REQUEST_MODIFY_PRIVACY)
                }
                EventTrackAgent.trackViewClickDirect(widget)
            }

            override fun updateDrawState(ds: TextPaint) {
                ds.color = YWResUtil.getColor(this@XxPersonalPageActivity, R.color.primary_content)
                ds.isUnderlineText = false//去除下划线
            }
        }
        // index + 4 matches the four-character phrase "主页设置".
        spannableStringBuilder.setSpan(
            clickableSpan, index, index + 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        return spannableStringBuilder
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a successful return from the privacy screen reloads. The spinner is shown by hand
        // because no pull gesture started it. isPullRefresh is not set here, so a null result
        // shows the failure view instead of a toast.
        if (requestCode == REQUEST_MODIFY_PRIVACY && resultCode == Activity.RESULT_OK) {
            refreshLayout?.isRefreshing = true
            loadData(true)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_xx_personal_page)

        // A missing extra becomes an empty string, which the check below rejects.
        currentGuid = intent?.getStringExtra(SEE_CURRENT_GUID) ?: ""

        // Bad input shows a toast and calls finish. The rest of onCreate still runs after this
        // block.
        if (currentGuid.isEmpty() || "null" == currentGuid) {
            ReaderToast.makeTextWithMessage(this, "数据错误", Toast.LENGTH_SHORT).show()
            Logger.e("XxPersonalPageActivity", "数据错误 currentGuid.isNullOrEmpty()")
            finish()
        }

        // This first isSelf feeds reportPageView. The loaded data may later change it.
        isSelf = currentGuid == LoginManager.getLoginUser().loginApi

        // Views must exist before the observer is attached, because the observer touches them on
        // delivery.
        initViews()

        initViewModel()

        // Runs after initViews because it binds stats to commentOfficerTag and medalLayout. The
        // first data request follows directly through the view model.
        reportPageView()

        //请求接口，获取用户信息、勋章列表、阅读榜单
        viewModel?.loadData(lifecycleScope, currentGuid)
    }

    /**
     * Forwards each user interaction to SilentCallMonitor before the normal handling.
     */
    override fun onUserInteraction() {
        SilentCallMonitor.onUserInteraction()

        super.onUserInteraction()
    }

    /**
     * Shows a progress dialog with the given string resource through ProgressDialogHelper.
     */
    override fun showProgress(@StringRes resId: Int) {
        ProgressDialogHelper.show(this, resId)
    }

    /**
     * After a theme change, reapplies the top background drawable and recomputes its height.
     */
    override fun onPostThemeChanged() {
        super.onPostThemeChanged()
        updateThemeBackground()
    }
}
