/*
 * Runs the pay panel shown in the reader for one locked chapter. The constructor looks up the
 * child views once, and refreshView then fills them from a chapter auth result. The gift-coin and
 * coupon check boxes switch each other off and back on, and every change of selection goes through
 * getActualPrice and then resetActualPriceView. That path also decides whether the main button
 * charges or buys. Purchases, coupon exchanges and the queries behind the dialogs go through
 * ReaderModule services, and their callbacks move to the UI thread before they show a toast or
 * dialog or ask the host, through IReloadCallback, to reload. Until refreshView has run,
 * authResult is null and every amount reads as zero.
 */
package com.xx.reader.read.ui.buypage

import android.app.Activity
import android.content.res.ColorStateList
import android.content.res.Resources
import android.graphics.drawable.GradientDrawable
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.text.style.StrikethroughSpan
import android.util.StateSet
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.core.widget.TextViewCompat
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import com.qq.reader.common.stat.spider.AppStaticButtonStat
import com.qq.reader.common.utils.ColorDrawableUtils
import com.qq.reader.component.logger.Logger
import com.qq.reader.statistics.EventTrackAgent
import com.qq.reader.statistics.StatisticsBinder
import com.qq.reader.view.ReaderToast
import com.xx.reader.api.bean.BookAuthResult
import com.xx.reader.api.bean.BookInfo
import com.xx.reader.api.bean.ChapterAuthResult
import com.xx.reader.api.bean.CouponExchangeResult
import com.xx.reader.api.bean.CouponListModel
import com.xx.reader.api.bean.NetResult
import com.xx.reader.api.listener.CommonCallback
import com.xx.reader.api.listener.IChapterPurchaseCallback
import com.xx.reader.api.listener.OnDataPickedListener
import com.xx.reader.api.listener.OnDismissListener
import com.xx.reader.bookshelf.api.IBookshelfApi
import com.xx.reader.common.ui.widget.CommonDialog
import com.xx.reader.common.ui.widget.XXChapterDownDialog
import com.xx.reader.read.R
import com.xx.reader.read.ReadResUtils
import com.xx.reader.read.ReaderModule
import com.xx.reader.read.config.ReaderConfig
import com.xx.reader.read.ui.ReaderViewModel
import com.ixlefen.baseutil.YWCommonUtil
import com.ixlefen.baseutil.YWResUtil
import com.ixlefen.baseutil.adjustColorAlpha
import com.ixlefen.component.router.YWRouter
import org.json.JSONObject

/**
 * Owns no data source of its own. It reads the ids under purchaseView, is fed by refreshView and
 * reports back only through the reload callback and the activity-scoped ReaderViewModel.
 */
class ReaderPurchaseController(
    private val activity: ComponentActivity,
    private val bookInfo: BookInfo?,
    private val purchaseView: ViewGroup
) {

    /**
     * Implemented by the host to reload the chapter. It is invoked after a successful purchase,
     * the order-failed error code, a confirmed enjoy-card dialog, dismissal of the bulk purchase
     * dialog and a successful coupon exchange.
     */
    interface IReloadCallback {
        fun onReload()
    }

    /**
     * Taken from the activity's ViewModelProvider in bindViews, so it is the instance the
     * activity's other components share. Here it is only used to post tipVisible after a purchase
     * adds the book to the shelf.
     */
    private var viewModel: ReaderViewModel? = null
    private val tag = "ReaderPurchaseController"
    /**
     * setPurchaseAction stores this tag, or buyNowTag, on purchaseAction, and the button's click
     * listener reads it back to decide between opening the account page and buying.
     */
    private val chargeTag = "charge" // 充值
    private val buyNowTag = "buy_now" // 立即购买

    private var chapterPriceInfo: TextView? = null
    private var priceDiscountInfo: TextView? = null

    private var freeBalanceLabel: TextView? = null // 赠币
    private var freeBalanceDiscount: TextView? = null // 赠币优惠
    private var freeCashPickState: CheckBox? = null // 是否使用赠币

    private var couponDiscount: TextView? = null
    private var couponPickState: CheckBox? = null
    private var actualPayAmount: TextView? = null // 实付金额
    private var discountAmount: TextView? = null // 优惠金额
    private var actualBalance: TextView? = null // 剩余余额
    private var batPurchase: TextView? = null
    private var purchaseAction: TextView? = null
    private var autoBuyNextFaq: View? = null

    private var firstChargeTips: TextView? = null
    private var batPurchaseTips: TextView? = null

    private var buyNextCheckbox: CheckBox? = null
    private var buyNextLabel: TextView? = null

    private var buyNotice: View? = null
    private var couponLabelDes: View? = null
    private var couponTipsText: TextView? = null

    private var enjoyCardEntrance: View? = null
    private var enjoyCardLabel: TextView? = null

    /**
     * Used by applyTextStyle to tell discounts that can be applied apart from unavailable ones.
     * Both values are read again in refreshTheme.
     */
    private var contentColor = YWResUtil.getColor(activity, R.color.upsell_content)
    private var mutedColor = YWResUtil.getColor(activity, R.color.neutral_content_medium_p48)

    /**
     * Set only by refreshView. Before that it is null, so every price read from it falls back to
     * 0.
     */
    private var authResult: ChapterAuthResult? = null
    private var bookAuthResult: BookAuthResult? = null

    /**
     * Set only by the coupon picker callback, and it becomes null when the user picks nothing
     * there.
     */
    private var pickedCoupon: ChapterAuthResult.Coupon? = null // 优惠券信息 用于需要选择的场景
    /**
     * refreshView resets it to the server's coupon. Afterwards only a non-null pick replaces it,
     * so clearing the pick keeps showing the last coupon, unchecked.
     */
    private var selectedCoupon: ChapterAuthResult.Coupon? = null // 选择的优惠券 用于展示场景

    private var reloadCallback: IReloadCallback? = null

    /**
     * bindViews also calls refreshTheme while authResult is still null, so the labels show zero
     * amounts and "none available" until refreshView runs.
     */
    init {
        bindViews()
    }

    fun getActivity(): ComponentActivity = activity

    /**
     * 实付金额，抵扣金额
     */
    fun getActualPrice(): Pair<Int, Int> {
        // disPrice takes the list price (chapterprice) and totalDisPrice the server's discounted
        // price (disPrice). Any missing or non-numeric value becomes 0.
        val disPrice = authResult?.chapterprice?.toIntOrNull() ?: 0
        val totalDisPrice = authResult?.disPrice?.toIntOrNull() ?: 0
        val costFreeBalance = authResult?.costFreeBalance ?: 0

        // For example, with list price 100, disPrice 80 and costFreeBalance 30, a checked gift box
        // gives 80 - 30 = 50 to pay and 100 - 50 = 50 saved. A checked coupon worth 20 instead
        // gives 60 to pay and 40 saved.
        var actualPayPrice = if (freeCashPickState?.isChecked == true) {
            totalDisPrice - costFreeBalance
        } else {
            totalDisPrice
        }

        // This subtraction comes on top of the gift-coin one if both boxes are checked, although
        // the check-change listeners normally keep only one of them on.
        if (couponPickState?.isChecked == true) {
            actualPayPrice -= selectedCoupon?.discount ?: 0
        }

        val discountedPrice = disPrice - actualPayPrice
        Logger.i(tag, "[getActualPrice] actualPayPrice=$actualPayPrice  actualPrice = $totalDisPrice freeBalanceCost = $costFreeBalance  discountedPrice = $discountedPrice", true)

        // A negative total is clamped to 0, and the saving is then reported as the whole list
        // price. For example, disPrice 10 with a coupon worth 20 and list price 100 returns (0,
        // 100).
        return if (actualPayPrice < 0) {
            Pair(0, disPrice)
        } else {
            Pair(actualPayPrice, discountedPrice)
        }
    }

    fun getBookInfo() = bookInfo

    fun getReloadCallback() = reloadCallback

    fun setReloadCallback(callback: IReloadCallback?) {
        reloadCallback = callback
    }

    private fun refreshAutoBuyNext() {
        // Uses the content service's isBookPurchased answer as the auto-buy state. When it is on,
        // the box is hidden but left checked, so handlePurchaseSuccess still sees it as checked.
        val isBuyNext = ReaderModule.contentService?.isBookPurchased(bookInfo?.id) ?: false

        if (isBuyNext) {
            buyNextLabel?.text = "自动购买已开启"
            buyNextCheckbox?.visibility = View.GONE
            buyNextCheckbox?.isChecked = true
        } else {
            buyNextLabel?.text = "自动购买下一章"
            buyNextCheckbox?.visibility = View.VISIBLE
            buyNextCheckbox?.isChecked = false
        }
    }

    /**
     * Visibility depends on the selectedCoupon field, not on the parameter, which only picks the
     * text and whether to check. A false checked leaves the box as it was when a coupon is passed.
     * Setting isChecked fires couponPickState's listener, which recomputes the price and may
     * toggle the gift box.
     */
    private fun refreshCouponView(coupon: ChapterAuthResult.Coupon?, checked : Boolean) {
        val couponDiscount = couponDiscount ?: return

        if (selectedCoupon == null) {
            couponDiscount.text = "暂无可用"
            applyTextStyle(couponDiscount, mutedColor)
            couponPickState?.visibility = View.GONE
            couponPickState?.isChecked = false
        } else {
            applyTextStyle(couponDiscount, contentColor)
            couponPickState?.visibility = View.VISIBLE
            // A null coupon while one is still selected shows the selected coupon's discount and
            // unchecks it, which happens when the picker returns nothing.
            if (coupon == null) {
                couponDiscount.text = "减${selectedCoupon?.discount}币"
                couponPickState?.isChecked = false
            } else {
                couponDiscount.text = "减${coupon.discount}币"
                if (checked) {
                    couponPickState?.isChecked = true
                }
            }
        }
    }

    /**
     * Has three outcomes. A freeBalance of exactly 0 hides the box. A non-zero discount shows
     * "minus N coins" and can check the box but never unchecks it. A zero discount with a balance
     * shows the server's description or "none available". With a null authResult the first test
     * fails and the last branch runs.
     */
    private fun refreshFreeBalanceView(discount : Int, checked : Boolean) {
        val freeBalanceDiscount = freeBalanceDiscount ?: return

        applyTextStyle(freeBalanceDiscount, mutedColor)

        if (authResult?.freeBalance == 0) {
            freeBalanceDiscount.text = "暂无可用"
            freeCashPickState?.visibility = View.GONE
            freeCashPickState?.isChecked = false
        } else {
            // discount is the costFreeBalance the server says this chapter would use, not the
            // whole gift balance shown in freeBalanceLabel.
            if (discount != 0) {
                freeBalanceDiscount.text = "减${discount}币"
                applyTextStyle(freeBalanceDiscount, contentColor)
                freeCashPickState?.visibility = View.VISIBLE
                if (checked) {
                    freeCashPickState?.isChecked = true
                }
            } else {
                applyTextStyle(freeBalanceDiscount, mutedColor)
                if (!TextUtils.isEmpty(authResult?.freeBalanceUaDesc)) {
                    freeBalanceDiscount.text = authResult?.freeBalanceUaDesc
                } else {
                    freeBalanceDiscount.text = "暂无可用"
                }
                freeCashPickState?.visibility = View.GONE
                freeCashPickState?.isChecked = false
            }
        }
    }

    /**
     * Runs once from init and binds every listener, so the panel reacts before refreshView has
     * supplied data.
     */
    private fun bindViews() {
        viewModel = ViewModelProvider(activity)[ReaderViewModel::class.java]
        chapterPriceInfo = purchaseView.findViewById(R.id.reader_chapter_price_info)
        priceDiscountInfo = purchaseView.findViewById(R.id.reader_chapter_price_discount_info)
        freeBalanceLabel = purchaseView.findViewById(R.id.reader_chapter_free_balance_label)
        freeBalanceDiscount = purchaseView.findViewById(R.id.reader_chapter_free_balance_discount)
        freeCashPickState = purchaseView.findViewById(R.id.reader_chapter_free_cash_pick_state)

        couponDiscount = purchaseView.findViewById(R.id.reader_chapter_coupon_discount)
        couponPickState = purchaseView.findViewById(R.id.reader_chapter_coupon_pick_state)
        actualPayAmount = purchaseView.findViewById(R.id.reader_chapter_actual_pay_amount)
        discountAmount = purchaseView.findViewById(R.id.reader_chapter_discount_amount)
        actualBalance = purchaseView.findViewById(R.id.reader_chapter_actual_balance)
        batPurchase = purchaseView.findViewById(R.id.reader_chapter_bat_purchase)
        purchaseAction = purchaseView.findViewById(R.id.reader_chapter_purchase_action)
        autoBuyNextFaq = purchaseView.findViewById(R.id.reader_chapter_auto_buy_next_faq)
        firstChargeTips = purchaseView.findViewById(R.id.reader_chapter_first_charge_tips)
        batPurchaseTips = purchaseView.findViewById(R.id.reader_chapter_bat_purchase_tips)

        buyNextCheckbox = purchaseView.findViewById(R.id.reader_chapter_buy_next_checkbox)
        buyNextLabel = purchaseView.findViewById(R.id.reader_chapter_buy_next_label)
        buyNotice = purchaseView.findViewById(R.id.reader_chapter_buy_notice)

        couponLabelDes = purchaseView.findViewById(R.id.reader_chapter_coupon_label_des)
        couponTipsText = purchaseView.findViewById(R.id.reader_chapter_coupon_tips_text)

        enjoyCardEntrance = purchaseView.findViewById(R.id.reader_chapter_enjoy_card_entrance)
        enjoyCardLabel = purchaseView.findViewById(R.id.reader_chapter_enjoy_card_label)

        // Nothing in this class makes the FAQ view visible again.
        autoBuyNextFaq?.visibility = View.GONE

        val radius = YWCommonUtil.dpToPxFloat(8f)
        val background = YWResUtil.getColor(activity, R.color.upsell_surface_emphasis)
        // The fourth radius passed is 0, so the tips bubble has one square corner.
        val firstGradientDrawable: GradientDrawable = ColorDrawableUtils.ShapeDrawableBuilder()
            .setCornerRadii(radius, radius, radius, 0f)
            .setSolidColor(background)
            .build()
        firstChargeTips?.background = firstGradientDrawable

        freeBalanceDiscount?.setOnClickListener {
            showFreeBalanceDialog()
            EventTrackAgent.onClick(it)
        }

        couponDiscount?.setOnClickListener {
            showPickCouponDialog()
            EventTrackAgent.onClick(it)
        }

        autoBuyNextFaq?.setOnClickListener {
            showAboutAutoPayDialog()
            EventTrackAgent.onClick(it)
        }

        buyNotice?.setOnClickListener {
            gotoMiscPay()
            EventTrackAgent.onClick(it)
        }

        batPurchase?.setOnClickListener {
            openBatPurchaseDialog()
            EventTrackAgent.onClick(it)
        }

        purchaseAction?.setOnClickListener {
            // If no tag has been set yet, because setPurchaseAction has not run, a tap is treated
            // as buying.
            val tag = purchaseAction?.tag as? String ?: buyNowTag
            when {
                TextUtils.equals(tag, chargeTag) -> gotoCharge()
                TextUtils.equals(tag, buyNowTag) -> purchaseWithSelections()
            }
            EventTrackAgent.onClick(it)
        }

        // A checked gift box is disabled, so the user cannot uncheck it directly. It is cleared
        // only from code, such as by checking the coupon, and that fires this listener again with
        // false, which enables it again. Each check change, including ones set from code, is
        // reported to EventTrackAgent.
        freeCashPickState?.setOnCheckedChangeListener { buttonView, isChecked ->
            freeCashPickState?.isEnabled = !isChecked

            // 如果选中赠币，取消选中优惠券
            if (isChecked && couponPickState?.isChecked == true) {
                couponPickState?.isChecked = false
            }

            val (actualPayInt, actualDiscounted) = getActualPrice()
            resetActualPriceView(actualPayInt, actualDiscounted, authResult?.balance ?:0)
            EventTrackAgent.onClick(buttonView)
        }

        // Works together with the gift listener so that at most one discount is active after each
        // change. Unchecking the coupon falls back to gift coins whenever the chapter has a
        // positive costFreeBalance.
        couponPickState?.setOnCheckedChangeListener { button, isChecked ->
            // 如果选中优惠券，取消选中赠币
            if (isChecked && freeCashPickState?.isChecked == true) {
                freeCashPickState?.isChecked = false
            }

            // 如果取消选中优惠券，且有赠币，选中赠币
            if (!isChecked && (authResult?.costFreeBalance ?: 0) > 0) {
                freeCashPickState?.isChecked = true
            }

            val (actualPayInt, actualDiscounted) = getActualPrice()
            resetActualPriceView(actualPayInt, actualDiscounted, authResult?.balance ?:0)
            EventTrackAgent.onClick(button)
        }

        // Opens the same picker as couponDiscount but passes page index 1 instead of the default
        // 0.
        couponTipsText?.setOnClickListener {
            showPickCouponDialog(1)
            EventTrackAgent.onClick(it)
        }

        refreshTheme(activity.theme)
    }

    /**
     * Callable again when the reader theme changes. It rebuilds the button backgrounds and
     * check-box tints from the theme's colorHighlight, reloads the two text colors and redraws the
     * coupon and gift views so they take the new colors.
     */
    fun refreshTheme(theme: Resources.Theme?) {
        if (theme == null) {
            return
        }

        val themeId = ReaderConfig.readerTheme.id
        val highColor = ReadResUtils.resolveColorFromTheme(activity, theme, R.attr.colorHighlight, themeId)

        Logger.d(tag, "refreshTheme highColor ${Integer.toHexString(highColor)} themeId $themeId")

        val neutralContent = YWResUtil.getColor(activity, R.color.neutral_content)

        val radius = YWCommonUtil.dpToPxFloat(8f)
        val finalBackground: GradientDrawable = ColorDrawableUtils.ShapeDrawableBuilder()
            .setCornerRadii(radius, radius, radius, radius)
            .setSolidColor(highColor)
            .build()
        val tempBackground: GradientDrawable = ColorDrawableUtils.ShapeDrawableBuilder()
            .setCornerRadii(radius, radius, radius, radius)
            .setSolidColor(neutralContent.adjustColorAlpha(0.04f))
            .build()
        batPurchase?.background = tempBackground
        batPurchase?.setTextColor(highColor)
        purchaseAction?.background = finalBackground

        val disableColor = YWResUtil.getColor(activity, R.color.neutral_content_medium_p48)
        tintCheckBox(freeCashPickState, highColor, disableColor)
        tintCheckBox(couponPickState, highColor, disableColor)

        contentColor = YWResUtil.getColor(activity, R.color.upsell_content)
        mutedColor = YWResUtil.getColor(activity, R.color.neutral_content_medium_p48)

        // Here the coupon is checked only when there is no gift cost, and the gift box only when
        // there is a cost and no selected coupon. refreshView instead checks the gift box whenever
        // the cost is positive.
        val hasCoupon = (selectedCoupon?.discount ?: 0) > 0
        val hasCost = (authResult?.costFreeBalance ?: 0) > 0

        refreshCouponView(selectedCoupon, hasCoupon && !hasCost)
        refreshFreeBalanceView(authResult?.costFreeBalance ?: 0, hasCost && selectedCoupon == null)
        tintCheckBox(buyNextCheckbox, highColor, disableColor)
        freeBalanceLabel?.text = buildGiftText(authResult?.freeBalance ?: 0)
        chapterPriceInfo?.let {
            // The list price goes first, as buildStrikePriceText expects, and the discounted price
            // second.
            val totalDisPrice = authResult?.chapterprice?.toInt() ?: 0
            val disPrice = authResult?.disPrice?.toInt() ?: 0
            it.text = buildStrikePriceText(
                totalDisPrice,
                disPrice
            )
        }
    }

    /**
     * ColorStateList uses the first state set that matches. Checked boxes get enabledColor, while
     * unchecked boxes and the wildcard fallback get disabledColor.
     */
    private fun tintCheckBox(view: CheckBox?, enabledColor: Int, disabledColor: Int) {
        if (view == null) {
            return
        }
        val states = arrayOf(
            intArrayOf(android.R.attr.state_checked),
            intArrayOf(-android.R.attr.state_checked),
            StateSet.WILD_CARD
        )
        val colors = intArrayOf(enabledColor, disabledColor, disabledColor)
        view.buttonTintList = ColorStateList(states, colors)
    }

    /**
     * The main entry point, called with each new auth result. It stores the results, fills the
     * labels and tips, sets the two discount boxes, recomputes the total and rebinds the
     * statistics tags with the new chapter id.
     */
    fun refreshView(bookAuthResult: BookAuthResult?, chapterAuthResult: ChapterAuthResult) {
        Logger.i(tag, "refreshView invoked. chapter title = ${chapterAuthResult.chapterTitle}", true)
        this.bookAuthResult = bookAuthResult
        this.authResult = chapterAuthResult
        // Any earlier pick from the coupon picker is dropped on each refresh.
        this.selectedCoupon = chapterAuthResult.coupon // 展示优惠券 默认选中接口返回的

        val totalBalance = chapterAuthResult.balance

        val freeBalance = chapterAuthResult.freeBalance

        // The discounted price, passed as the second argument so it is shown after the struck list
        // price.
        val actualPrice = chapterAuthResult.disPrice?.toInt() ?: 0
        chapterPriceInfo?.text = buildStrikePriceText(
            chapterAuthResult.chapterprice?.toInt() ?: 0,
            actualPrice
        )
        freeBalanceLabel?.text = buildGiftText(freeBalance)

        if (TextUtils.isEmpty(chapterAuthResult.disMsg)) {
            priceDiscountInfo?.visibility = View.GONE
        } else {
            priceDiscountInfo?.text = chapterAuthResult.disMsg
            priceDiscountInfo?.visibility = View.VISIBLE
        }

        if (TextUtils.isEmpty(chapterAuthResult.tips)) {
            firstChargeTips?.visibility = View.GONE
        } else {
            firstChargeTips?.text = chapterAuthResult.tips
            firstChargeTips?.visibility = View.VISIBLE
        }

        if (TextUtils.isEmpty(chapterAuthResult.batchTips)) {
            batPurchaseTips?.visibility = View.GONE
        } else {
            batPurchaseTips?.text = chapterAuthResult.batchTips
            batPurchaseTips?.visibility = View.VISIBLE
        }


        if (TextUtils.isEmpty(chapterAuthResult.couponUseCountDesc)) {
            couponTipsText?.visibility = View.GONE
        } else {
            couponTipsText?.text = chapterAuthResult.couponUseCountDesc
            couponTipsText?.visibility = View.VISIBLE
        }

        handleEnjoyCard(chapterAuthResult)

        // 刷新展示信息
        val showCoupon = (selectedCoupon?.discount ?: 0) > 0
        val showFreeBalance = (chapterAuthResult.costFreeBalance) > 0
        refreshCouponView(selectedCoupon, showCoupon && !showFreeBalance)
        refreshFreeBalanceView(chapterAuthResult.costFreeBalance, showFreeBalance)

        refreshAutoBuyNext()

        // Run after both boxes are set, because getActualPrice reads their checked state. The
        // listeners fired while they were being set may have computed the total from a
        // half-updated state.
        val (actualPayInt, actualDiscounted) = getActualPrice()
        resetActualPriceView(actualPayInt, actualDiscounted, totalBalance)

        // 剩余余额
        actualBalance?.text = "余额 ${YWCommonUtil.formatThousands(totalBalance)}阅读币"

        Logger.i(tag, "[refreshView] actualPrice = $actualPrice actualPayAmount = $actualPayInt totalBalance = $totalBalance", true)

        val statObj = JSONObject()
        statObj.put("bid", bookInfo?.id)
        statObj.put("ccid", chapterAuthResult.chapterId)

        StatisticsBinder.bind(
            freeBalanceDiscount,
            AppStaticButtonStat("piliang_zengbi", statObj.toString())
        )

        statObj.put("couponid", selectedCoupon?.id)

        StatisticsBinder.bind(
            couponDiscount,
            AppStaticButtonStat("piliang_coupon", statObj.toString())
        )

        StatisticsBinder.bind(
            batPurchase,
            AppStaticButtonStat("batch_pay", statObj.toString())
        )

        StatisticsBinder.bind(
            purchaseAction,
            AppStaticButtonStat("pay_chapter", statObj.toString())
        )

        StatisticsBinder.bind(
            buyNotice,
            AppStaticButtonStat("pay_notice", statObj.toString())
        )

        StatisticsBinder.bind(
            couponTipsText,
            AppStaticButtonStat("changduIist", statObj.toString())
        )
    }

    /**
     * Shows the entrance only when enjoyCard has non-empty text. Its click goes through the
     * content service's confirm dialog with source "pay" and reloads the chapter on success. The
     * safe cast passes null when the activity is not a FragmentActivity.
     */
    private fun handleEnjoyCard(result: ChapterAuthResult) {
        if (result.enjoyCard != null && !TextUtils.isEmpty(result.enjoyCard?.text)) {
            Logger.i(tag, "[handleEnjoyCard] info = ${result.enjoyCard?.text}", true)
            enjoyCardEntrance?.visibility = View.VISIBLE
            result.enjoyCard?.let {
                enjoyCardLabel?.text = it.text
            }
            enjoyCardEntrance?.setOnClickListener {
                ReaderModule.contentService?.showConfirmDialog(activity as? FragmentActivity, bookInfo?.id?.toString(), "pay") { success ->
                    if (success) {
                        reloadCallback?.onReload()
                    }
                }
                EventTrackAgent.onClick(it)
            }

            StatisticsBinder.bind(
                enjoyCardEntrance,
                AppStaticButtonStat("enjoy")
            )
            return
        }
        Logger.i(tag, "[handleEnjoyCard] GONE enjoyCardExchangeView", true)
        enjoyCardEntrance?.visibility = View.GONE
    }

    /**
     * 重置实付金额，抵扣金额
     */
    private fun resetActualPriceView(actualPayInt: Int, actualDiscounted: Int, totalBalance: Int) {
        // Besides the two labels, this passes the total on to setPurchaseAction, so every
        // recompute also updates the button mode.
        Logger.i(tag, "[resetActualPriceView] invoked. actualPayInt = $actualPayInt actualDiscounted = $actualDiscounted totalBalance=$totalBalance", true)

        actualPayAmount?.text = buildTotalText(actualPayInt)

        // A zero or negative saving hides the label instead of showing "0 saved".
        if (actualDiscounted > 0) {
            discountAmount?.text = buildDiscountedText(actualDiscounted)
            discountAmount?.visibility = View.VISIBLE
        } else {
            discountAmount?.visibility = View.GONE
        }

        setPurchaseAction(actualPayInt, totalBalance)
    }

    fun setPurchaseActionView(actualPayInt: Int, totalBalance: Int) {
    }

    private fun showAboutAutoPayDialog() {
        Logger.i(tag, "showAboutAutoPayDialog invoked.", true)
        // Passes the current isBookPurchased state to the content service's setAutoDownload.
        val isBuyNext = ReaderModule.contentService?.isBookPurchased(bookInfo?.id) ?: false
        ReaderModule.contentService?.setAutoDownload(activity, isBuyNext)
    }

    private fun showFreeBalanceDialog() {
        Logger.i(tag, "showFreeBalanceDialog invoked.", true)
        val activity = activity as? FragmentActivity
        // An empty chapterId also covers a null authResult, so past this check authResult is
        // non-null.
        if (activity == null || TextUtils.isEmpty(authResult?.chapterId)) {
            Logger.e(tag, "showPickCouponDialog failed.", true)
            return
        }

        val freeBalance = authResult?.costFreeBalance

        // An empty book id string is passed when bookInfo or its id is null.
        ReaderModule.contentService?.showCouponDialog(activity.supportFragmentManager, bookInfo?.id?.toString() ?: "", 1, freeBalance)
    }

    private fun showPickCouponDialog(pageIndex: Int = 0) {

        Logger.i(tag, "showPickCouponDialog invoked.", true)
        val activity = activity as? FragmentActivity
        if (activity == null || TextUtils.isEmpty(authResult?.chapterId)) {
            Logger.e(tag, "showPickCouponDialog failed.", true)
            return
        }

        // The picker gets the discounted price, the single current chapter id, or 0 if it is not
        // numeric, and the id of the coupon currently selected.
        val discount = authResult?.disPrice?.toInt() ?: 0
        ReaderModule.contentService?.showCouponPicker(
            activity.supportFragmentManager,
            bookInfo?.id?.toString() ?: "",
            listOf(authResult?.chapterId?.toLongOrNull() ?: 0L),
            selectedCoupon?.id,
            discount,
            1,
            pageIndex,
            object : OnDataPickedListener<CouponListModel.CouponModel> {
                override fun onDataPicked(data: CouponListModel.CouponModel?) {
                    // 如果是畅读券，且使用了畅读券（数据里的type=1），弹窗确认
                    if (data != null && data.type == 1) {
                        confirmFreeCoupon(data)
                        Logger.i(tag, "[onDataPicked] 畅读券使用确认。", true)
                    } else {
                        // A plain coupon is converted to ChapterAuthResult.Coupon so it fits the
                        // same fields as the server's default coupon.
                        val coupon = if (data != null) {
                            ChapterAuthResult.Coupon(
                                data.id,
                                data.name,
                                data.thresHold,
                                data.discount
                            )
                        } else {
                            null
                        }
                        if (coupon != null) {
                            selectedCoupon = coupon
                        }
                        pickedCoupon = coupon
                        // Checks the box only for a coupon with a positive discount. Setting the
                        // box fires its listener, which turns the gift box off.
                        refreshCouponView(pickedCoupon, (pickedCoupon?.discount ?: 0) > 0)

                        // 如果没有优惠券，默认选中赠币
                        if (pickedCoupon == null && (authResult?.costFreeBalance ?: 0) > 0) {
                            freeCashPickState?.isChecked = true
                        }

                        // Recomputed once more after the view update, using the balance from the
                        // last auth result.
                        val (actualPayInt, actualDiscounted) = getActualPrice()
                        resetActualPriceView(actualPayInt, actualDiscounted, authResult?.balance ?: 0)
                    }
                }
            })
    }

    /**
     * Draws an outlined tag in the given color, with a corner radius equal to the 4dp dimension
     * and a stroke one eighth of it. At 3x density that gives a 12px radius and, through integer
     * division, a 1px stroke.
     */
    private fun applyTextStyle(view: TextView, color: Int) {
        view.setTextColor(color)
        TextViewCompat.setCompoundDrawableTintList(view, ColorStateList.valueOf(color))
        val padding = YWResUtil.getDimension2(view.context, R.dimen.common_dp_4).toInt()
        view.background = ColorDrawableUtils.ShapeDrawableBuilder()
            .setCornerRadius(padding)
            .setStrokeColor(color).setStrokeWidth(padding / 8).build()
    }

    /**
     * The first argument is the list price and the second the price to pay. When the list price is
     * higher it is shown grey and struck through, followed by the pay price. Otherwise only the
     * pay price is shown. The spans are set before the second append, and SPAN_EXCLUSIVE_EXCLUSIVE
     * keeps the appended text from being covered.
     */
    private fun buildStrikePriceText(actualPrice: Int, totalDisPrice: Int): Spannable {
        val disPriceColor = YWResUtil.getColor(activity, R.color.neutral_content_medium_p48)
        val disPrice = YWCommonUtil.formatThousands(totalDisPrice)
        val actualPriceStr = YWCommonUtil.formatThousands(actualPrice)

        return SpannableStringBuilder().apply {
            if (actualPrice > totalDisPrice) {
                append(actualPriceStr)
                setSpan(
                    StrikethroughSpan(),
                    0,
                    length,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                setSpan(
                    ForegroundColorSpan(disPriceColor),
                    0,
                    length,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )

                append(" $disPrice 币")
            } else {
                append(" $disPrice 币")
            }
        }
    }

    /**
     * The spans are counted from the end, so only the " 共N币" part is grey and 0.8 times the size.
     * For N = 50 they cover indices 2 to 8 of "赠币 共50币".
     */
    private fun buildGiftText(giftBalance: Int): Spannable {
        val color = YWResUtil.getColor(activity, R.color.neutral_content_medium_p48)
        return SpannableStringBuilder("赠币").apply {
            val itemText = " 共${giftBalance}币"
            append(itemText)
            setSpan(ForegroundColorSpan(color), length - itemText.length, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            setSpan(RelativeSizeSpan(0.8f), length - itemText.length, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
    }

    /**
     * The start index 2 skips "合计" and the end length - 3 skips "阅读币", so only the number is
     * enlarged. For 50, "合计50阅读币" has length 7 and the span covers indices 2 to 4. getActualPrice
     * never returns a negative amount, so no minus sign widens the number.
     */
    private fun buildTotalText(totalBalance: Int): Spannable {
        return SpannableStringBuilder("合计${totalBalance}阅读币").apply {
            setSpan(RelativeSizeSpan(1.5f), 2, length - 3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
    }

    /**
     * Index 3 skips "已优惠", so the number and the trailing "币" take contentColor.
     */
    private fun buildDiscountedText(discount: Int): Spannable {
        return SpannableStringBuilder("已优惠${discount}币").apply {
            setSpan(ForegroundColorSpan(contentColor), 3, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
    }

    /**
     * The test is strict, so a balance equal to the amount due still buys directly.
     */
    private fun setPurchaseAction(actualPayInt: Int, totalBalance: Int) {
        Logger.i(tag, "setPurchaseAction actualPayInt = $actualPayInt totalBalance = $totalBalance ", true)
        when {
            actualPayInt > totalBalance -> {
                actualBalance?.text = "余额不足，${YWCommonUtil.formatThousands(totalBalance)}阅读币"
                purchaseAction?.text = "充值并购买"
                purchaseAction?.tag = chargeTag
            }
            else -> {
                purchaseAction?.text = "购买本章"
                purchaseAction?.tag = buyNowTag
            }
        }
    }

    private fun purchaseWithSelections() {

        // Sends the chapter's disPrice as the amount and the selected coupon id only when the
        // coupon box is checked. The gift-coin box is not read here.
        val chargePrice = authResult?.disPrice?.toIntOrNull() ?: 0
        val couponId = if (couponPickState?.isChecked == true) selectedCoupon?.id else null
        chapterPurchase(chargePrice, couponId)
    }

    private fun openBatPurchaseDialog() {
        // Asks whether the book is free for a limited time right now. Both outcomes move to the UI
        // thread before showing anything.
        ReaderModule.contentService?.queryChapterFree(bookInfo?.id?.toString(), object :
            CommonCallback<Boolean> {
            override fun onSuccess(data: Boolean?) {
                Logger.i(tag, "[openBatPurchaseDialog] isLimitFreeNow = $data", true)
                activity.runOnUiThread {
                    // Only an explicit true blocks the dialog. A null answer or a failed query
                    // still opens it.
                    if (data == true) {
                        ReaderToast.makeTextWithMessage(activity, "限免中，暂不支持下载", Toast.LENGTH_SHORT).show()
                    } else {
                        showChapterPurchaseDialog()
                    }
                }
            }

            override fun onFailed(code: Int, msg: String) {
                activity.runOnUiThread {
                    showChapterPurchaseDialog()
                }
            }
        })
    }

    /**
     * Shown when the server reports a changed price. Confirming retries with the price the server
     * returned and reads the coupon box again at the moment of the tap.
     */
    private fun showConfirmDialog(activity: Activity, desc : String, discountedPrice : Int) {
        val downDialog = XXChapterDownDialog(activity)
        downDialog.setDesc(desc)
        downDialog.setOnPositiveListener(object : XXChapterDownDialog.OnPositiveListener{
            override fun onPositive() {
                val couponId = if (couponPickState?.isChecked == true) selectedCoupon?.id else null
                chapterPurchase(discountedPrice, couponId)

                downDialog.dismiss()
            }
        })
        downDialog.show()
    }

    private fun chapterPurchase(actualPayPrice: Int, couponId: String?) {
        Logger.i(tag, "chapterPurchase invoked. actualPayPrice = $actualPayPrice", true)

        // Always a one-element list, with an empty string when no coupon applies. The chapter id
        // becomes 0 when it is not numeric.
        val couponIds = listOf(couponId ?: "")
        ReaderModule.contentService?.buyChapters(
            bookInfo?.id ?: 0L,
            listOf(authResult?.chapterId?.toLongOrNull() ?: 0L),
            actualPayPrice,
            couponIds,
            1,
            object : IChapterPurchaseCallback {
                override fun onSuccess(ccids: List<Long>) {
                    postPurchaseSuccess()
                }

                override fun onFail(code: Int, msg: String?, actualPrice: Int) {
                    showPurchaseResult(code, msg, actualPrice)
                }
            })
    }


    private fun showChapterPurchaseDialog() {
        // Whenever the bulk download dialog is dismissed, the host is asked to reload so purchases
        // made there show up.
        ReaderModule.contentService?.showBuyBatDownload(activity as FragmentActivity, bookInfo?.id?.toString(), authResult?.chapterId?.toLongOrNull(), object : OnDismissListener {
            override fun onDismiss() {
                reloadCallback?.onReload()
            }
        })
    }

    /**
     * The purchase callbacks' thread is not known here, so both paths post to the UI thread before
     * showing dialogs or toasts.
     */
    private fun showPurchaseResult(code: Int, msg: String?, actualPrice: Int) {
        activity.runOnUiThread {
            handlePurchaseResult(code, actualPrice, this@ReaderPurchaseController, msg)
        }
    }

    private fun postPurchaseSuccess() {
        activity.runOnUiThread {
            handlePurchaseSuccess()
        }
    }

    /**
     * Handles three cases: the chapter-locked code asks again with the server's actualPrice, the
     * order-failed code reloads silently, and any other code shows the server message.
     * thisController is only used to reach its activity.
     */
    private fun handlePurchaseResult(
        code: Int,
        actualPrice: Int,
        thisController: ReaderPurchaseController,
        msg: String?
    ) {
        if (code == IChapterPurchaseCallback.ErrorCode.getChapterLockedCode()) {
            showConfirmDialog(
                thisController.activity,
                "因优惠项发生变化，实付金额变更为" + actualPrice + "阅读币，是否继续购买？",
                actualPrice
            )
        } else if(code ==  IChapterPurchaseCallback.ErrorCode.getOrderFailedCode()) {
            reloadCallback?.onReload()
        }else {
            Logger.i(tag, "purchaseFailed code = $code msg = $msg", true)
            ReaderToast.makeTextWithMessage(activity, msg, Toast.LENGTH_SHORT).show()
        }
    }

    private fun handlePurchaseSuccess() {
        // True when the bookshelf provider is missing or says the book is not on the shelf. The
        // book is then added and the reader's tip is posted to show.
        val isTipShowOrNot = YWRouter.getProvider(IBookshelfApi::class.java)?.isBookOnShelf(bookInfo?.id.toString()) != true
        if (isTipShowOrNot) {
            YWRouter.getProvider(IBookshelfApi::class.java)?.addToBookshelf(bookInfo?.id ?: 0L, null)
            viewModel?.tipVisible?.postValue(true)
        }
        ReaderToast.makeTextWithMessage(activity, "购买成功", Toast.LENGTH_SHORT).show()
        reloadCallback?.onReload()

        // The auto-buy check box is also checked when auto-buy was already on, so this update and
        // the auto-pay call repeat after every purchase in that state.
        if (buyNextCheckbox?.isChecked == true) {
            ReaderModule.contentService?.updateAutoBuy(bookInfo?.id, true, false)
            showAboutAutoPayDialog()
        }
    }

    private fun gotoMiscPay() {

        // Runs from the buy notice's click listener and hands the activity to the misc service's
        // checkUpdate.
        ReaderModule.miscService?.checkUpdate(activity)
    }

    private fun gotoCharge() {
        Logger.i(tag, "goto charge invoked.", true)
        ReaderModule.accountService?.showAccountPage(activity)
    }

    /**
     * Only type 1 coupons get here from the picker. The exchange request is sent only after the
     * user confirms, and both callbacks move to the UI thread.
     */
    private fun confirmFreeCoupon(coupon: CouponListModel.CouponModel?) {
        // 仅处理畅读券（type == 1）
        if (coupon == null || coupon.type != 1) {
            Logger.e(tag, "[confirmFullFreeDiscount] not a full free coupon.", true)
            return
        }

        CommonDialog.Builder(activity)
            .setContent(coupon.useDesc ?: "")
            .setMainTitle("使用畅读券")
            .setNegativeButtonWithDismiss("再想想", null, true)
            .setPositiveButtonWithDismiss("确认使用", { view ->
                ReaderModule.contentService?.exchangeCoupon(bookInfo?.id.toString(), coupon.id, 1, object : CommonCallback<NetResult<CouponExchangeResult>> {
                    override fun onSuccess(data: NetResult<CouponExchangeResult>?) {
                        Logger.i(tag, "[confirmFullFreeDiscount]  data code = ${data?.code}", true)
                        activity.runOnUiThread {
                            handleCouponExchange(data)
                        }
                    }

                    override fun onFailed(code: Int, msg: String) {
                        Logger.e(tag, "[confirmFullFreeDiscount]  data code = $code msg = $msg", true)
                        activity.runOnUiThread {
                            // An empty failure message is not shown, so the user sees nothing in
                            // that case.
                            if (!TextUtils.isEmpty(msg)) {
                                ReaderToast.makeTextWithMessage(activity, msg, Toast.LENGTH_SHORT).show()
                            }

                        }
                    }
                } )

                EventTrackAgent.onClick(view)
            }, true)
            .build().show()
    }

    /**
     * Success needs code 0 and a non-empty freeDesc. It then shows that text, reloads and stores
     * limitFreeEndTime, or 0 if it is absent, as the book's tag on the shelf. Anything else shows
     * the result's message.
     */
    private fun handleCouponExchange(data: NetResult<CouponExchangeResult>?) {
        if (data?.code == 0 && !TextUtils.isEmpty(data.data?.freeDesc)) {
            ReaderToast.makeTextWithMessage(activity, data.data?.freeDesc.toString(), Toast.LENGTH_SHORT).show()
            reloadCallback?.onReload()

            YWRouter.getProvider(IBookshelfApi::class.java)?.setBookTag(bookInfo?.id.toString(), data.data?.limitFreeEndTime ?: 0)
        } else {
            ReaderToast.makeTextWithMessage(activity, data?.msg.toString(), Toast.LENGTH_SHORT).show()
        }
    }
}
