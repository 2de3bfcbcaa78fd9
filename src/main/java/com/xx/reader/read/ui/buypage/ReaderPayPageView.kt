/*
 * Shows a paid chapter inside the reader's pager: the chapter title and preview text, followed by
 * either a login panel or a purchase panel that ReaderPurchaseController fills. The constructor
 * binds the hosting activity and its ReaderViewModel. createContentView then inflates the layout,
 * wires the views, starts in the loading state and subscribes to LiveDataBus events. setPageInfo
 * hands over the chapter's ChapterAuthResult, and refreshContent re-checks login state and theme
 * on each redraw. Successful logins, purchases and auto-buy events all end in requestReload, which
 * clears the page cache and makes the view model rebuild the current chapter.
 */
package com.xx.reader.read.ui.buypage

import android.app.Activity
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView

import androidx.activity.ComponentActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner

import com.qq.reader.common.stat.StatisticsUtils
import com.qq.reader.common.stat.spider.AppStaticButtonStat
import com.qq.reader.component.logger.Logger
import com.qq.reader.statistics.EventTrackAgent
import com.qq.reader.statistics.StatisticsBinder
import com.qq.reader.statistics.data.DataSet
import com.qq.reader.statistics.data.model.DefaultItemStat
import com.qq.reader.view.ReaderToast
import com.xx.reader.api.bean.BookAuthResult
import com.xx.reader.api.bean.ChapterAuthResult
import com.xx.reader.api.service.IAccountService
import com.xx.reader.read.R
import com.xx.reader.read.ReadResUtils
import com.xx.reader.read.ReadSettingHolder
import com.xx.reader.read.ReaderModule
import com.xx.reader.read.Utils
import com.xx.reader.read.config.ReaderConfig
import com.xx.reader.read.internal.ReadConfigAdapter
import com.xx.reader.read.ui.ReaderViewModel
import com.ixlefen.baseutil.YWCommonUtil
import com.ixlefen.baseutil.toDimensionFloat
import com.ixlefen.baseutil.YWResUtil
import com.ixlefen.baseutil.YWStringUtils
import com.ixlefen.baseutil.livedatabus.AutoBuyInfo
import com.ixlefen.baseutil.livedatabus.LiveDataBus
import com.ixlefen.reader.framework.config.ReaderSetting
import com.ixlefen.reader.framework.pageinfo.ReadPageInfo
import com.ixlefen.reader.framework.view.pager.BasePageView

/**
 * The context must be a ComponentActivity. Otherwise activity and viewModel stay null, no purchase
 * controller is built, and the `as Activity` / `as ComponentActivity` casts in initView and
 * startLogin throw.
 */
class ReaderPayPageView @JvmOverloads constructor(
    context: Context, pageType: Int,
    readerSetting: ReaderSetting
) : BasePageView(context, pageType, readerSetting), View.OnClickListener {

    companion object {
        private const val TAG = "ReaderPageView"
    }

    private var agreementCheckBox: CheckBox? = null
    private var agreementText: TextView? = null
    private var loginLayout: ConstraintLayout? = null
    private var payAndLoginLayout: ConstraintLayout? = null
    private var maskView: View? = null
    private var backView: View? = null

    /**
     * This is set only by updateLoginViews from accountService.isLogin(). It tells startLogin
     * whether to run the agreement check plus checkLogin, or the full login flow.
     */
    private var isLoggedIn = false
    private var loadingLayout: View? = null
    private var loadingTips: TextView? = null

    /**
     * Holds the last result accepted by setPageInfo, so it is null before the first one.
     * showLoading reads its title for the loading tips.
     */
    private var chapterAuthResult: ChapterAuthResult? = null
    private var bookAuthResult: BookAuthResult? = null
    private var contentGroup: Group? = null
    private var payDetailGroup: ViewGroup? = null

    private var purchaseController: ReaderPurchaseController? = null
    private var activity: ComponentActivity? = null
    private var viewModel: ReaderViewModel? = null
    private var titleView: TextView? = null
    private var contentView: CustomLayoutTextView? = null
    private var anchorView: TextView? = null
    private var anchorLeftView: View? = null
    private var anchorRightView: View? = null
    private var loginButton: TextView? = null
    private var otherLoginView: TextView? = null
    private var newUserDescribeView: TextView? = null
    private var lastLoginTipsView: TextView? = null

    /**
     * Reloads the current chapter when an auto-buy event turns auto purchase on. Two conditions
     * apply: the event must be for the open book, and this page's chapterId must be among the
     * controller's pages. Example: event bookId 123, open book id 123, isAuto true and a page with
     * this chapterId gives requestReload(false). If the event carries no bookId, bookId stays null
     * and only matches when the view model has no book id either.
     */
    private val autoBuyObserver = object : Observer<AutoBuyInfo> {
        override fun onChanged(autobuyinfo: AutoBuyInfo?) {
            val id = viewModel?.bookInfo?.value?.id
            var bookId: Long? = null
            autobuyinfo?.bookId?.let {
                bookId = it.toLong()
            }
            // Both sides are nullable Longs, so a missing book id on one side only makes this
            // false.
            if (id == bookId) {
                val isCurrent = isHaveCurrentChapter()
                if (autobuyinfo?.isAuto == true && isCurrent) {
                    Logger.i(TAG, "菜单触发自动购买", true)
                    requestReload(false)
                }
            }
        }

    }

    init {
        // This must run before initView, which reads activity and viewModel throughout.
        bindActivity(context)
    }

    /**
     * 初始化
     */
    override fun createContentView() {
        initView()
    }

    private fun bindActivity(context: Context) {
        if (context is ComponentActivity) {
            this.activity = context
            viewModel =
                ViewModelProvider(context as ViewModelStoreOwner)[ReaderViewModel::class.java]
        }
    }

    /**
     * Builds the whole page from the layout. It looks up the views, creates the purchase
     * controller, applies padding from the reader style, sets the initial login state and attaches
     * the result to this view.
     */
    private fun initView() {
        val globView: View = LayoutInflater.from(
            context
        ).inflate(R.layout.xx_reader_buy_page, null)
        titleView = globView.findViewById<View>(R.id.reader_page_buy_title) as TextView
        contentView = globView.findViewById(R.id.reader_page_buy_content)
        loginButton = globView.findViewById(R.id.reader_page_buy_login)
        agreementCheckBox = globView.findViewById(R.id.reader_page_buy_login_agreement)
        val color = ReadResUtils.resolveColor(
            context,
            ReaderConfig.readerTheme.styleRes,
            ReaderConfig.readerTheme.id, R.attr.colorHighlight
        )
        Logger.d(TAG, "initView, color $color")
        // This first tint comes from ReaderConfig.readerTheme. applyTheme later re-tints both
        // views from ReadSettingHolder.theme.
        loginButton?.backgroundTintList = ColorStateList.valueOf(color)
        agreementCheckBox?.buttonTintList = ColorStateList.valueOf(color)
        agreementText = globView.findViewById(R.id.reader_page_buy_login_agreement_text)
        lastLoginTipsView = globView.findViewById(R.id.reader_page_buy_last_login_tips)
        otherLoginView = globView.findViewById(R.id.reader_page_login_other)
        payAndLoginLayout = globView.findViewById(R.id.reader_page_pay_and_login)
        newUserDescribeView = globView.findViewById(R.id.reader_page_buy_login_new_describe)
        loginLayout = globView.findViewById(R.id.reader_page_login_cl)
        anchorView = globView.findViewById(R.id.reader_page_anrhor)
        loadingLayout = globView.findViewById(R.id.reader_page_buy_loading_cl)
        loadingTips = globView.findViewById(R.id.reader_page_buy_loading_tips)
        contentGroup = globView.findViewById(R.id.read_page_buy_group_content)
        maskView = globView.findViewById(R.id.reader_page_buy_mask)
        backView = globView.findViewById(R.id.reader_page_buy_back)
        anchorLeftView = globView.findViewById(R.id.reader_page_anrhor_left)
        anchorRightView = globView.findViewById(R.id.reader_page_anrhor_right)
        val color1 = ReadResUtils.resolveColor(
            context,
            ReadSettingHolder.theme.styleRes,
            ReadSettingHolder.theme.id, R.attr.colorBackground
        )
        backView?.setBackgroundColor(color1)
        payDetailGroup = globView.findViewById(R.id.reader_chapter_pay_detail)
        // The purchase controller is only created when the activity, the view model and the pay
        // detail group all exist. Otherwise every later purchaseController call is skipped. It
        // takes the book info value as it is at this moment.
        activity?.let {
            viewModel?.let { vm ->
                payDetailGroup?.let { pd ->
                    purchaseController =
                        ReaderPurchaseController(it, vm.bookInfo.value, pd)
                    purchaseController?.setReloadCallback(object : ReaderPurchaseController.IReloadCallback {
                        override fun onReload() {
                            Logger.i(TAG, "ReaderPurchaseController onReloadCurChapter.", true)
                            // The default argument posts the current chapter id instead of
                            // reopening the book.
                            requestReload()
                        }

                    })
                }
            }
        }
        loginButton?.setOnClickListener(this)
        otherLoginView?.setOnClickListener(this)
        // The content stays hidden until setPageInfo delivers chapter data and calls
        // showLoading(false).
        showLoading(true)

        val readerStyle = viewModel?.bookReader?.readerStyle
        val iconfig = viewModel?.bookReader?.readerConfig
        var topMargin = 0
        // The extra top margin only comes from a ReadConfigAdapter config; any other config leaves
        // it at 0.
        if (iconfig is ReadConfigAdapter) {
            topMargin = iconfig.layoutParamsProvider.marginTop
        }
        val scrollControler = viewModel?.bookReader?.viewController
        val isScrollMode = scrollControler != null && scrollControler.isVerticalMode()

        // In up-down or vertical scroll mode, the title's top padding is 24dp plus the config
        // margin. For example, at density 2 with marginTop 30 that is 48 + 30 = 78px. Paged mode
        // uses the style's marginTop instead. Without a reader style every side falls back to
        // 20px.
        titleView?.setPadding(
            readerStyle?.getMargins()?.marginLeft ?: 20,
            if (isUpDownMode() || isScrollMode) {
                YWCommonUtil.dpToPx(24f) + topMargin
            } else {
                readerStyle?.getMargins()?.marginTop ?: 20
            }, readerStyle?.getMargins()?.marginRight ?: 20, 0
        )

        // There is no top padding, so the preview text starts right under the title.
        contentView?.setPadding(
            readerStyle?.getMargins()?.marginLeft ?: 20,
            0,
            readerStyle?.getMargins()?.marginRight ?: 20,
            readerStyle?.getMargins()?.marginBottom ?: 20
        )
        agreementText?.text = ReaderModule.accountService?.getPrivacySpannable(activity as Activity)
        // Without LinkMovementMethod, the link spans in the privacy text would render but not
        // respond to taps.
        agreementText?.setMovementMethod(LinkMovementMethod.getInstance())
        Logger.d(
            TAG,
            "initView chapter name ${viewModel?.textChapterManager
                ?.getChapterInfoById(viewModel?.textPosition?.value?.chapterId)?.title}"
        )
        //是否已经登录
        refreshLoginState()
        // Captures the page's book and chapter ids once at bind time for the page-level and "other
        // login" statistics.
        initStaticsBinder(globView)
        // -1, -1 is MATCH_PARENT for both sides. The bus subscriptions that follow observe with
        // the activity as lifecycle owner, so they deliver events for as long as the activity is
        // active, not for as long as this view is.
        addView(globView, -1, -1)
        //订阅自动购买通知
        LiveDataBus.getInstance().with("xx_auto_pay_event", AutoBuyInfo::class.java)
            .observe(activity as ComponentActivity, autoBuyObserver)
        //订阅章节购买完成通知
        LiveDataBus.getInstance().with("xx_chapter_purchase_done").observe(activity as ComponentActivity
        ) { getAccountInfoAndUpdate() }
        //订阅打赏成功通知
        LiveDataBus.getInstance().with("xx_gift_reward_done").observe(activity as ComponentActivity
        ) { getAccountInfoAndUpdate() }

    }

    /**
     * 点击事件
     */
    override fun onClick(view: View?) {
        // Both login buttons go through startLogin and differ only in isSwitchType. Tapping the
        // agreement text flips the checkbox.
        when (view?.id) {
            R.id.reader_page_buy_login -> {
                startLogin(isLoggedIn, false)
            }
            R.id.reader_page_login_other -> {
                startLogin(isLoggedIn, true)
            }
            R.id.reader_page_buy_login_agreement_text -> {
                agreementCheckBox?.isChecked = !agreementCheckBox?.isChecked!!
            }
        }
        // Every click is reported here, including views with none of the handled ids.
        EventTrackAgent.onClick(view)
    }


    /**
     * 设置章节信息
     */
    override fun setPageInfo(pageInfo: ReadPageInfo<*>?) {
        // Loading is hidden before the page data is checked. So even when the data is rejected,
        // the content group becomes visible with whatever text it already had.
        super.setPageInfo(pageInfo)
        Logger.d(TAG, "updatePageInfo, this ${this.hashCode()}", true)
        val buyPageInfoEx = pageInfo?.pageInfoEx as? BuyPageInfoEx
        val pageData = buyPageInfoEx?.extra as? ChapterAuthResult
        bookAuthResult = viewModel?.textChapterManager?.bookAuthResult
        showLoading(false)
        // Only a BuyPageInfoEx whose extra is a ChapterAuthResult is accepted. The early return
        // also skips applyTheme.
        if (buyPageInfoEx == null || pageData == null) {
            Logger.e(
                TAG,
                "updatePageInfo buyPageInfoEx == null || pageData == null.",
                true
            )
            return
        }
        // Any exception from the controller refresh or the chapter update is printed and
        // swallowed. Fields already set keep their new values, and applyTheme still runs.
        try {
            purchaseController?.refreshView(bookAuthResult, pageData)
            // A missing chapter id becomes 0. updateChapterContent derives it again the same way.
            chapterId = pageData.chapterId?.toLong() ?: 0
            Logger.d(TAG, "updatePageInfo pageInfo name ${pageData.chapterTitle}", true)
            this.chapterAuthResult = pageData
            updateChapterContent(pageData)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        applyTheme()
    }

    /**
     * 绑定统计
     */
    private fun initStaticsBinder(globView: View) {
        // A missing book id becomes an empty string and a missing ccid becomes 0. The JSON built
        // from them stays fixed for this view even if the chapter changes later.
        val pdsBookId = viewModel?.startParams?.bookId ?: ""
        val currentCcid = viewModel?.chapterInfo?.value?.ccid ?: 0L
        val statisticsUtils = StatisticsUtils.buildChapterEndJson(pdsBookId.toString(), currentCcid)
        StatisticsBinder.bindStatistical(globView, object : DefaultItemStat() {
            override fun collect(dataSet: DataSet) {
                super.collect(dataSet)
                dataSet.setData("pdid", "pay_preview_page")
                dataSet.setData("x2", "0")
                dataSet.setData("x5", statisticsUtils)
            }
        })
        StatisticsBinder.bindStatistical(otherLoginView, AppStaticButtonStat("other_sign_in", statisticsUtils))
    }

    /**
     * 按当前阅读样式和主题刷新界面配色
     */
    fun applyTheme(): Unit {
        // The TextPaint only collects the resolved color, typeface and size so they can be copied
        // onto the views. Each one falls back to a resource color, a null typeface or a 20-unit
        // dimension when the reader style is missing.
        val readerStyle = viewModel?.bookReader?.readerStyle
        val paint = TextPaint(Paint.ANTI_ALIAS_FLAG)
        Logger.d(
            TAG,
            "attachView ${readerStyle?.getTheme()?.name} ", true
        )
        paint.color = readerStyle?.getTheme()?.textColor ?: YWResUtil.getColor(context, R.color.surface0)
        paint.typeface = readerStyle?.getFontEntity()?.typeface
        paint.textSize = readerStyle?.getFontSize()?.toFloat() ?: 20.toDimensionFloat()
        titleView?.apply {
            setTextColor(paint.color)
            // The title size is applied in pixels from the style's title font size, with a 30-unit
            // dimension as the fallback.
            setTextSize(
                TypedValue.COMPLEX_UNIT_PX,
                readerStyle?.getTitleFontSize()?.toFloat() ?: 30.toDimensionFloat()
            )
            setTypeface(Typeface.defaultFromStyle(Typeface.BOLD))
            visibility = View.VISIBLE
        }
        contentView?.apply {
            setTextColor(paint.color)
        }
        // Unit 0 is TypedValue.COMPLEX_UNIT_PX, so the content uses the same pixel size as the
        // paint.
        contentView?.setTextSize(0, paint.textSize)
        contentView?.typeface = paint.typeface
        val currentTheme = ReadSettingHolder.theme
        val color = ReadResUtils.resolveColor(
            context,
            currentTheme.styleRes,
            currentTheme.id, R.attr.colorHighlight
        )
        Logger.d(TAG, "attachView COLORHIGHLIGHT color $color ")
        otherLoginView?.setTextColor(color)
        val color1 = ReadResUtils.resolveColor(
            context,
            currentTheme.styleRes,
            currentTheme.id, R.attr.colorBackground
        )
        // 背景渐变
        var gradientDrawable =
            GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, intArrayOf(0, color1))
        maskView?.background = gradientDrawable
        backView?.setBackgroundColor(color1)
        payAndLoginLayout?.setBackgroundColor(color1)
        val textColor = YWResUtil.getColor(context, R.color.neutral_content)
        anchorView?.setTextColor(Utils.withAlpha(textColor, 48))
        val lineColor = YWResUtil.getColor(context, R.color.neutral_content)
        anchorLeftView?.setBackgroundColor(Utils.withAlpha(lineColor, 31))
        anchorRightView?.setBackgroundColor(Utils.withAlpha(lineColor, 31))
        val tipTextColor = YWResUtil.getColor(context, R.color.neutral_content_medium)
        // Highlight and text colors are resolved again here on each call, so a theme switch
        // followed by a redraw picks up new colors.
        agreementText?.setTextColor(Utils.withAlpha(tipTextColor, 136))
        agreementCheckBox?.buttonTintList = ColorStateList.valueOf(color)
        loginButton?.backgroundTintList = ColorStateList.valueOf(color)
        // The purchase panel gets the activity theme so it can restyle its own views.
        purchaseController?.refreshTheme(activity?.theme)
    }

    /**
     * Both branches reopen the book at the current position on success, through
     * requestReload(true). Failures are ignored and the page stays as it is.
     */
    private fun startLogin(isLoggedIn: Boolean, isSwitchType: Boolean) {
        //已经登录且不是切换登录方式则需要判断用户是否勾选服务协议
        if (isLoggedIn && !isSwitchType) {
            //用户未勾选服务协议
            if (agreementCheckBox?.isChecked != true) {
                ReaderToast.makeTextWithMessage(activity, "请先同意用户协议", 0).show()
                return
            }
            // This branch runs only once the agreement box is checked; otherwise the toast above
            // is shown and nothing else happens.
            ReaderModule.accountService?.checkLogin(activity as Activity, object : IAccountService.LoginCallback {
                override fun onSuccess() {
                    requestReload(true)
                }

                override fun onFailed() {
                }
            })

        } else {
            ReaderModule.accountService?.login(activity as Activity, object : IAccountService.LoginCallback {
                override fun onSuccess() {
                    requestReload(true)
                }

                override fun onFailed() {
                }
            })
        }
    }

    /**
     * Clears cached pages first so they are rebuilt with the new purchase or login state.
     * fromPosition true reopens the book at the current text position; false posts that position's
     * chapter id to lastCcid. It hops to the UI thread because callers include bus observers and
     * account callbacks. If there is no activity, nothing happens.
     */
    private fun requestReload(fromPosition: Boolean = false) {
        Logger.i(TAG, "reloadCurChapter invoked.", true)

        activity?.runOnUiThread(object : Runnable {
            override fun run() {
                viewModel?.bookReader?.readController?.removeAllPageCache()
                val qPosition = viewModel?.textPosition?.value
                if (fromPosition) {
                    viewModel?.reopenBook(qPosition)
                } else {
                    viewModel?.lastCcid?.postValue(qPosition?.chapterId)
                }
            }
        })
    }

    /**
     * The login panel and the pay details are mutually exclusive, and the anchor line text changes
     * to match the one shown.
     */
    private fun showPayOrLoginTips(logined: Boolean) {
        if (logined) {
            payDetailGroup?.visibility = View.VISIBLE
            loginLayout?.visibility = View.GONE
            anchorView?.text = "付费章节，请支持作者及正版阅读"
        } else {
            payDetailGroup?.visibility = View.GONE
            loginLayout?.visibility = View.VISIBLE
            anchorView?.text = "请登录阅读后续内容"
        }
    }

    /**
     * 重新绘制
     */
    override fun refreshContent(rect: Rect?) {
        // Login state and theme are re-evaluated before every redraw. A page that returns from
        // login without a reload still shows the right panel.
        Logger.d(TAG, "refreshView")
        refreshLoginState();
        super.refreshContent(rect)
    }

    private fun refreshLoginState() {
        val accountAccess = ReaderModule.accountService
        // A missing account module counts as logged out, which shows the login layout and hides
        // the pay details. The account service's sign-in check is isBindPhone (LoginManager.isLogin).
        showPayOrLoginTips(accountAccess?.isBindPhone() ?: false)
        // The panel above is chosen from isBindPhone, while updateLoginViews uses isLogin. Panel
        // choice and button text can therefore follow different checks.
        updateLoginViews()
        applyTheme()
    }


    /**
     * 获取余额通知界面更新
     */
    private fun getAccountInfoAndUpdate() {
        // Triggered by the purchase-done and gift-done bus events. It passes fresh balances to the
        // purchase panel. toInt keeps only the low 32 bits, so values beyond Int range would wrap.
        // Does nothing without an account service.
        val accountAccess = ReaderModule.accountService
        accountAccess?.let {
            it.queryBalance(object : IAccountService.BalanceCallback {
                override fun onSuccess(balance: Long, freeBalance: Long) {
                    Logger.d(
                        TAG,
                        "getAccountInfoAndUpdate balance $balance freeBalance $freeBalance ", true
                    )
                    purchaseController?.setPurchaseActionView(balance.toInt(), freeBalance.toInt())
                }

                override fun onFailure() {
                    Logger.e(TAG, "getAccountInfoAndUpdate failed", true)
                }

            })
        }
    }

    /**
     * 更新登录按钮文案及相关控件的显示
     */
    private fun updateLoginViews() {
        // chapterId is still -1 here if no page info has arrived yet.
        val pdsBookId = viewModel?.startParams?.bookId ?: ""
        val statisticsUtils = StatisticsUtils.buildChapterEndJson(pdsBookId.toString(), chapterId)
        isLoggedIn = ReaderModule.accountService?.isLogin() ?: false
        // For a user counted as logged in, loginType 1 and 2 each get their own one-tap label and
        // stat id. Any other type keeps the button's previous label and binding.
        if (isLoggedIn) {
            val loginType = ReaderModule.accountService?.getLoginType() ?: 0
            if (loginType == 1) {
                loginButton?.setText("QQ一键登录")
                StatisticsBinder.bindStatistical(loginButton, AppStaticButtonStat("qq_sign_in", statisticsUtils))

            } else if (loginType == 2) {
                loginButton?.setText("微信一键登录")
                StatisticsBinder.bindStatistical(loginButton, AppStaticButtonStat("weixin_sign_in", statisticsUtils))
            }
            agreementCheckBox?.visibility = View.VISIBLE
            agreementText?.visibility = View.VISIBLE
            otherLoginView?.visibility = View.VISIBLE
            lastLoginTipsView?.visibility = View.VISIBLE
        } else {
            // A book-level ltimedistext replaces the default label and switches the stat id to the
            // new-user one. limitefreedesc is only shown when that label is present. Without a
            // bookAuthResult, no stat is bound in this branch.
            loginButton?.setText("立即登录")
            newUserDescribeView?.visibility = View.GONE
            viewModel?.textChapterManager?.bookAuthResult?.let {
                if (!it.ltimedistext.isNullOrEmpty()) {
                    loginButton?.text = it.ltimedistext
                    if (!it.limitefreedesc.isNullOrEmpty()) {
                        newUserDescribeView?.visibility = View.VISIBLE
                        newUserDescribeView?.text = it.limitefreedesc
                    }
                    StatisticsBinder.bindStatistical(loginButton, AppStaticButtonStat("newuser_sign_in", statisticsUtils))
                } else {
                    StatisticsBinder.bindStatistical(loginButton, AppStaticButtonStat("sign_in", statisticsUtils))
                }
            }
            agreementCheckBox?.visibility = View.GONE
            agreementText?.visibility = View.GONE
            otherLoginView?.visibility = View.GONE
            lastLoginTipsView?.visibility = View.GONE
        }

    }


    /**
     * Starts at -1, becomes 0 when an auth result has no chapter id, and is compared against the
     * controller's pages in isHaveCurrentChapter.
     */
    private var chapterId: Long = -1L
    /**
     * Blank lines in the preview are collapsed before display. The server message is shown as a
     * toast each time page info for a chapter with the READ_48_HOUR_LIMIT code arrives.
     */
    private fun updateChapterContent(chapterAuthResult: ChapterAuthResult) {
        val content = chapterAuthResult.previewStr
        chapterId = chapterAuthResult.chapterId?.toLong() ?: 0
        titleView?.text = chapterAuthResult.chapterTitle
        contentView?.text = YWStringUtils.collapseBlankLines(content)
        if (isReadLimitReached(chapterAuthResult)) {
            ReaderToast.makeTextWithMessage(context, chapterAuthResult.message, 0).show()
        }
    }

    private fun isReadLimitReached(authResult: ChapterAuthResult) =
        authResult.code == ChapterAuthResult.ChapterAuthCode.READ_48_HOUR_LIMIT.value

    /**
     * loading加载控制
     */
    private fun showLoading(show: Boolean) {
        // The mode is only logged here and does not change what is shown.
        val isUpDown = isUpDownMode()
        Logger.i(TAG, "showLoading $show $this isUpDown $isUpDown", true)
        if (show) {
            contentGroup?.visibility = View.GONE
            loadingLayout?.visibility = View.VISIBLE
            // Before any setPageInfo the stored result is null, so the tips text is cleared.
            loadingTips?.text = chapterAuthResult?.chapterTitle
        } else {
            contentGroup?.visibility = View.VISIBLE
            loadingLayout?.visibility = View.GONE
        }
    }

    /**
     * Returns true if any page currently held by the view controller belongs to this page's
     * chapter. For example, pages from chapters 10 and 11 with chapterId 11 gives true. With no
     * controller or no pages it returns false.
     */
    private fun isHaveCurrentChapter(): Boolean {
        var isCurrentCcid = false
        val contrller = viewModel?.bookReader?.viewController
        contrller?.pages?.forEach {
            if (it.chapterId == chapterId) {
                isCurrentCcid = true
            }
        }
        Logger.d(TAG, "isHaveCurrentChapter isCurrentCcid $isCurrentCcid ")
        return isCurrentCcid;
    }


    /**
     * Returns false when the view model, chapter manager or config adapter is missing.
     */
    private fun isUpDownMode(): Boolean {
        // 翻页模式 6 为上下滚动
        return viewModel?.textChapterManager?.readConfigAdapter?.pageCount == 6
    }


}
