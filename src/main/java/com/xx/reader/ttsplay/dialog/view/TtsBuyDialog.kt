/*
 * Shows a bottom-sheet purchase panel for one chapter in the speech player. It fills in the price,
 * gift-coin and coupon lines from the ChapterAuthResult in its arguments, then sets the main
 * button to either buy or top up and buy. The button's text and tag are set together in
 * setupActionType, and the click handler reads only the tag. Picking a coupon or returning from
 * the top-up page recomputes the amount to pay and resets the button. A purchase result reaches
 * the caller through buyStatusListener, and the dialog then closes itself.
 */
package com.xx.reader.ttsplay.dialog.view

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.text.style.StrikethroughSpan
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView

import com.qq.reader.appconfig.ServerUrl
import com.qq.reader.common.stat.spider.AppStaticButtonStat
import com.qq.reader.common.utils.StringFormatUtil
import com.qq.reader.common.web.js.JSPay
import com.qq.reader.component.logger.Logger
import com.qq.reader.statistics.StatisticsBinder
import com.qq.reader.statistics.data.DataSet
import com.qq.reader.view.BaseUbtDialogFragment
import com.xx.reader.R
import com.xx.reader.api.bean.ChapterAuthResult
import com.xx.reader.api.bean.ChapterInfo
import com.xx.reader.api.bean.CouponListModel
import com.xx.reader.api.bean.OrderCalculateResult
import com.xx.reader.api.listener.CommonCallback
import com.xx.reader.api.listener.OnDataPickedListener
import com.xx.reader.api.listener.IChapterPurchaseCallback
import com.xx.reader.bookreader.ContentServiceImpl
import com.xx.reader.bookshelf.db.OnlineTagHandle
import com.xx.reader.launch.CommonAgreementDialog
import com.xx.reader.ttsplay.XxTtsBuyStatusListener
import com.xx.reader.utils.JsonUtilKt
import com.ixlefen.baseutil.YWCommonUtil
import com.ixlefen.baseutil.YWNetUtil
import com.ixlefen.baseutil.YWResUtil

class TtsBuyDialog : BaseUbtDialogFragment() {

    /**
     * Called on the UI thread after a purchase succeeds or fails, just before the dialog
     * dismisses; if it is null, the result is only logged or dropped.
     */
    var buyStatusListener: XxTtsBuyStatusListener? = null

    private var mBookId: Long = 0

    private var chapterInfo: ChapterInfo? = null

    private var chapterAuthResult: ChapterAuthResult? = null

    /**
     * These views are looked up through the dialog on first access and then cached. Kotlin's lazy
     * also keeps a null result, so first access must come after the dialog holds the inflated
     * layout, as it does from initView onward.
     */
    private val chapterTitleText by lazy { dialog?.findViewById<TextView>(R.id.tts_buy_chapter_name) }
    private val priceInfoText by lazy { dialog?.findViewById<TextView>(R.id.tts_buy_chapter_price_info) }
    private val discountInfoText by lazy { dialog?.findViewById<TextView>(R.id.tts_buy_chapter_price_discount_info) }
    private val freeBalanceLabelText by lazy { dialog?.findViewById<TextView>(R.id.tts_buy_chapter_free_balance_label) }
    private val freeBalanceDiscountText by lazy { dialog?.findViewById<TextView>(R.id.tts_buy_chapter_free_balance_discount) }
    private val couponDiscountText by lazy { dialog?.findViewById<TextView>(R.id.tts_buy_chapter_coupon_discount) }
    private val actualPayText by lazy { dialog?.findViewById<TextView>(R.id.tts_buy_chapter_actual_pay_amount) }
    private val balanceLabelText by lazy { dialog?.findViewById<TextView>(R.id.chapter_download_balance_amount) }
    private val balanceText by lazy { dialog?.findViewById<TextView>(R.id.tts_buy_chapter_actual_balance) }
    private val doPayActionText by lazy { dialog?.findViewById<TextView>(R.id.tts_buy_chapter_purchase_action) }
    private val chargePromotionText by lazy { dialog?.findViewById<TextView>(R.id.tts_buy_chapter_first_charge_tips) }
    private val autoBuyNextCheckBox by lazy { dialog?.findViewById<CheckBox>(R.id.tts_buy_chapter_buy_next_checkbox) }
    private val autoBuyNextText by lazy { dialog?.findViewById<TextView>(R.id.tts_buy_chapter_buy_next_label) }
    private val payNoticeText by lazy { dialog?.findViewById<TextView>(R.id.tts_buy_chapter_buy_notice) }
    private val autoBuyFaqIcon by lazy { dialog?.findViewById<ImageView>(R.id.tts_buy_chapter_auto_buy_next_faq) }

    private val upsellContentColor by lazy { YWResUtil.getColor(activity, R.color.upsell_content) }
    private val contentMediumP48Color by lazy { YWResUtil.getColor(context, R.color.neutral_content_medium_p48) }

    lateinit var cancelBtn : ImageView //关闭按钮
    lateinit var bubbleNotice : TextView //提示气泡内容
    lateinit var noticeIcon : ImageView //提示图标
    lateinit var triangleBubble : ImageView //倒三角图标

    /**
     * defaultCoupon is the coupon the server offered and stays fixed; pickedCoupon starts as that
     * coupon and is replaced by whatever the coupon picker returns, including null.
     */
    private var defaultCoupon: ChapterAuthResult.Coupon? = null
    private var pickedCoupon: ChapterAuthResult.Coupon? = null

    private val CHARGE_ACTION = "charge"
    private val BUY_NOW_ACTION = "buy_now"

    /**
     * Set just before the top-up page opens and cleared in backFromCharge, so only the first
     * onResume after a top-up triggers a price recheck.
     */
    private var isBackFromCharge = false

    private var runnable: Runnable? = null
    private var sleepTime = 5000L
    private val handler by lazy { Handler(Looper.getMainLooper()) }

    init {
        gravity = Gravity.BOTTOM
        setWindowAnimStyleRes(R.style.Animation_menuAnim)
    }

    /**
     * setupDialogStyle runs here, on the freshly created dialog, because requestWindowFeature must
     * be called before the dialog gets its content.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog = super.onCreateDialog(savedInstanceState).apply {
        setupDialogStyle(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The book id is read back with a hard cast, so the arguments are expected to come from
        // newInstance. The chapter auth result may be absent, and initPriceInfo then leaves the
        // price views untouched.
        mBookId = arguments?.get(BUNDLE_KEY_BOOKID) as Long
        chapterInfo = arguments?.getSerializable(
            BUNDLE_KEY_CHAPTER_INFO) as ChapterInfo?
        chapterAuthResult = arguments?.getSerializable(
            BUNDLE_KEY_CHAPTER_AUTH_RESULT) as? ChapterAuthResult
        val view = inflater.inflate(R.layout.tts_chapter_buy, container, false)
        // This sets the window to full width and content height so the panel spans the bottom of
        // the screen.
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        return view
    }

    /**
     * This fills the exposure statistics for the panel. x5 carries a JSON map of bid and ccid, and
     * ccid becomes an empty string when there is no chapter info.
     */
    override fun collect(set: DataSet?) {
        set?.put("pdid", "player_buy_panel")
        set?.put("x2", "1")
        Logger.i(TAG, "collect bid = $mBookId mCcid = ${chapterInfo?.ccid}")
        val map = HashMap<String, String>()
        map["bid"] = mBookId.toString()
        map["ccid"] = chapterInfo?.ccid?.toString() ?: ""
        set?.put("x5", JsonUtilKt.toJson3(map))
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
    }

    /**
     * This buys the single chapter, passing the coupon id ("" when none is picked), the ccid (0
     * when unknown) and the parsed discounted price (0 if it does not parse). Callbacks are moved
     * onto the UI thread. If the activity is gone by then, the listener is not notified and the
     * dialog is not dismissed.
     */
    fun buyChapter() {
        val couponId = pickedCoupon?.id ?: ""
        val ccid = chapterInfo?.ccid ?: 0L
        ContentServiceImpl.buyChapters(mBookId, listOf(ccid), chapterAuthResult?.disPrice?.toIntOrNull() ?: 0, listOf(couponId),1,object : IChapterPurchaseCallback {
            override fun onSuccess(successCcids: List<Long>) {
                Logger.i(TAG, "chapter purchase success.", true)
                activity?.runOnUiThread {
                    // Auto-buy is switched on only after a successful purchase, and only if the
                    // user ticked the box. The box is hidden when auto-buy is already on.
                    if (autoBuyNextCheckBox?.isChecked == true) {
                        ContentServiceImpl.updateAutoBuy(mBookId, true, true)
                        ContentServiceImpl.setAutoDownload(activity, true)
                    }
                    buyStatusListener?.onBuySuccess()
                    dismissAllowingStateLoss()
                }
            }

            override fun onFail(errorCode: Int, errorMsg: String?, errorDialogType: Int) {
                activity?.runOnUiThread {
                    buyStatusListener?.onBuyFailed()
                    dismissAllowingStateLoss()
                }
            }
        })
    }

    override fun onResume() {
        super.onResume()
        // The flag is true only when goCharge ran before this resume, meaning the user is coming
        // back from the top-up page.
        if (isBackFromCharge == true) {
            Logger.i(TAG, "onResume back form charge page.")
            backFromCharge()
        }
    }

    //充值，并设置状态
    private fun goCharge() {
        // The flag must be set before the top-up page opens, because leaving and coming back is
        // what drives onResume.
        isBackFromCharge = true

        JSPay(activity).startCharge(activity, 0, "", "cz002", true)
    }

    /**
     * This asks the server for the price again after a top-up, keeping the currently picked
     * coupon. It uses the auth result's chapterId string rather than the ccid.
     */
    private fun backFromCharge() {
        //充值后重新请求下
        isBackFromCharge = false
        val couponId = pickedCoupon?.id
        ContentServiceImpl.requestOrderPrice(mBookId, listOf(chapterAuthResult?.chapterId ?: ""), couponId, false, object : CommonCallback<OrderCalculateResult> {
            override fun onSuccess(result: OrderCalculateResult?) {
                result ?: return
                // The purchase starts at once only when the cost is strictly below the balance.
                // Otherwise the button is reset. For example, with cost 50 and remain 60 it buys
                // right away. With 50 and 50 the button becomes buy-now, because setupActionType
                // checks actualPay > balance, and the user has to tap again. If the request fails,
                // the button keeps its previous state.
                if (result.cost < result.remain) {
                    buyChapter()
                } else {
                    setupActionType(result.cost, result.remain)
                }
            }

            override fun onFailed(errorCode: Int, errorMsg: String?) {

            }

        })
    }

    /**
     * This wires every click target, sets the auto-buy row and then fills in the prices.
     * initPriceInfo must run before initBuyButton, because the button statistics read the tag that
     * setupActionType sets.
     */
    private fun initView() {
        cancelBtn = dialog?.findViewById(R.id.tts_buy_cancel) as ImageView
        cancelBtn.setOnClickListener {
            dismissAllowingStateLoss()
        }

        payNoticeText?.setOnClickListener { showOrderProtocol() }
        autoBuyFaqIcon?.setOnClickListener { showAutoPayFaq() }
        freeBalanceDiscountText?.setOnClickListener {
            showFreeBalanceDialog()
        }

        couponDiscountText?.setOnClickListener {
            openPickCouponList(pickedCoupon?.id)
        }

        // When the book already pays automatically, the checkbox is hidden. buyChapter then sees
        // isChecked through a hidden box and does not change the auto-buy setting again.
        if (OnlineTagHandle.getInstance().getTag(mBookId.toString())?.autoPay == true) {
            autoBuyNextText?.text = "自动购买已开启"
            autoBuyNextCheckBox?.visibility = View.GONE
        } else {
            autoBuyNextText?.text = "自动购买下一章"
            autoBuyNextCheckBox?.visibility = View.VISIBLE
        }

        initPriceInfo()
        initBuyButton()
    }

    private fun showOrderProtocol() {
        // A local asset page is shown when the network is unavailable, so the agreement can still
        // be read offline.
        val url = if (YWNetUtil.isNetworkAvailable(context)) {
            ServerUrl.H5.orderAgreementUrl
        } else {
            "file:///android_asset/terms/order.html"
        }
        // The variable is declared first so the agree-button lambda can capture it and dismiss the
        // dialog it belongs to.
        var dialog: CommonAgreementDialog? = null
        dialog = CommonAgreementDialog.Builder(context)
            .setWebUrl(url)
            .setAgree("我知道了") {
                dialog?.dismiss()
            }
            .setTitle("订阅须知")
            .build()
        activity?.let { dialog?.ownerActivity = it }
        dialog?.show()
    }

    private fun showAutoPayFaq() {
        // This passes the book's current auto-pay state, read from the tag store, to
        // setAutoDownload.
        val autoPayStatus = OnlineTagHandle.getInstance().getTag(mBookId.toString())?.autoPay == true
        ContentServiceImpl.setAutoDownload(activity, autoPayStatus)
    }

    private fun showFreeBalanceDialog() {
        val fragmentManager = activity?.supportFragmentManager ?: return
        fragmentManager?.let {
            ContentServiceImpl.showCouponDialog(fragmentManager, mBookId.toString(), 1, chapterAuthResult?.costFreeBalance)
        }
    }

    private fun openPickCouponList(couponId: String?) {
        val fragmentManager = activity?.supportFragmentManager ?: return
        fragmentManager?.let {
            // The price given to the picker is already reduced by the gift coins. For example, a
            // discounted price of 80 with 20 gift coins spent gives 60, so coupon thresholds are
            // checked against 60.
            val chapterPrice = (chapterAuthResult?.disPrice?.toIntOrNull() ?: 0) - (chapterAuthResult?.costFreeBalance ?: 0)
            ContentServiceImpl.showCouponPicker(fragmentManager, mBookId.toString(), listOf(chapterAuthResult?.chapterId?.toLongOrNull() ?: 0L), couponId, chapterPrice, 1, 0, object : OnDataPickedListener<CouponListModel.CouponModel> {
                override fun onDataPicked(pickedCoupon: CouponListModel.CouponModel?) {
                    // A null pick means the user removed the coupon. The chosen model is copied
                    // into the Coupon type that setCouponInfo and buyChapter use.
                    this@TtsBuyDialog.pickedCoupon =
                        if (pickedCoupon == null) null else ChapterAuthResult.Coupon(pickedCoupon.id, pickedCoupon.name, pickedCoupon.thresHold, pickedCoupon.discount)
                    setCouponInfo(this@TtsBuyDialog.pickedCoupon)
                    val disPrice = chapterAuthResult?.disPrice?.toIntOrNull() ?: 0
                    val cost = disPrice - (chapterAuthResult?.costFreeBalance ?: 0)
                    // The amount to pay is recomputed the same way initPriceInfo does it, but with
                    // the picked coupon's discount. For example, 80 − 20 − 10 gives 50, and with a
                    // balance of 40 the button becomes top up and buy.
                    val costActual = cost - (this@TtsBuyDialog.pickedCoupon?.discount ?: 0)
                    actualPayText?.text = "${costActual}潇湘币"

                    setupActionType(costActual, chapterAuthResult?.balance ?: 0)
                }

            })
        }
    }

    /**
     * This has the same effect as assigning buyStatusListener directly.
     */
    fun setBuyStatusListener1(listener: XxTtsBuyStatusListener) {
        buyStatusListener = listener
    }

    /**
     * This builds the price line. When the list price is above the discounted price, the list
     * price is struck through and greyed, then followed by the discounted amount. For example, 100
     * and 80 give "100 80 币" with "100" struck. Otherwise only " 80 币" is shown.
     */
    private fun getPriceSpan(price: Int, disPrice: Int): Spannable {
        val strikeSpan = StrikethroughSpan()
        val colorSpan = ForegroundColorSpan(YWResUtil.getColor(context, R.color.neutral_content_medium_p48))
        val disPriceStr = StringFormatUtil.formatNumber(disPrice)
        val priceStr = StringFormatUtil.formatNumber(price)
        val sb = SpannableStringBuilder()
        if (price > disPrice) {
            sb.append(priceStr)
            sb.setSpan(strikeSpan, 0, sb.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            sb.setSpan(colorSpan, 0, sb.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            sb.append(" $disPriceStr 币")
        } else {
            sb.append(" $disPriceStr 币")
        }
        return sb;
    }

    /**
     * The span covers only the appended count. For example, with freeBalance 30 the text " 共30币"
     * is 5 characters long, so the last 5 characters are greyed and shown at 0.8 size after the
     * "赠币" label.
     */
    private fun getFreeBalanceLabel(freeBalance: Int): Spannable {
        //颜色
        val colorSpan = ForegroundColorSpan(YWResUtil.getColor(context, R.color.neutral_content_medium_p48))
        val sb = SpannableStringBuilder("赠币")
        var info = " 共${freeBalance}币"
        sb.append(info)
        sb.setSpan(colorSpan, sb.length - info.length, sb.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        sb.setSpan(RelativeSizeSpan(0.8f), sb.length - info.length, sb.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        return sb
    }

    /**
     * This returns without touching any view when there is no auth result. In that case the button
     * tag is never set, so tapping the button matches neither action and does nothing.
     */
    fun initPriceInfo() {
        if (chapterAuthResult == null) return
        defaultCoupon = chapterAuthResult?.coupon
        pickedCoupon = defaultCoupon

        val discountInfoStr = chapterAuthResult?.discountDesc
        val discountInfoIsEmpty = TextUtils.isEmpty(discountInfoStr)
        // discountDesc is written here first, but the disMsg check below sets this same view's
        // final text and visibility.
        if (!discountInfoIsEmpty) {
            discountInfoText?.visibility = View.VISIBLE
            discountInfoText?.text = discountInfoStr
        }

        chapterTitleText?.text = chapterAuthResult?.chapterTitle

        priceInfoText?.text = getPriceSpan(
            chapterAuthResult?.chapterprice?.toIntOrNull() ?: 0,
            chapterAuthResult?.disPrice?.toIntOrNull() ?: 0)
        val balance = chapterAuthResult?.balance ?: 0
        freeBalanceLabelText?.text = getFreeBalanceLabel(chapterAuthResult?.freeBalance ?: 0)
        balanceText?.text = "${StringFormatUtil.formatNumber(balance)}潇湘币"
        if (!TextUtils.isEmpty(chapterAuthResult?.disMsg)) {
            discountInfoText?.text = chapterAuthResult?.disMsg
            discountInfoText?.visibility = View.VISIBLE
        } else {
            discountInfoText?.visibility = View.GONE
        }

        if (!TextUtils.isEmpty(chapterAuthResult?.tips)) {
            chargePromotionText?.text = chapterAuthResult?.tips
            chargePromotionText?.visibility = View.VISIBLE
        } else {
            chargePromotionText?.visibility = View.GONE
        }

        val freeBalanceCost = chapterAuthResult?.costFreeBalance ?: 0
        // The first total uses the server's default coupon, which is also pickedCoupon at this
        // point, so it agrees with the recalculation in openPickCouponList.
        val couponCost = chapterAuthResult?.coupon?.discount ?: 0

        setFreeBalanceCost(freeBalanceCost)
        setCouponInfo(defaultCoupon)

        val disPrice = chapterAuthResult?.disPrice?.toIntOrNull() ?: 0
        // For example, a discounted price of "80", 20 gift coins spent and a coupon worth 10 give
        // 50 to pay. An unparseable price counts as 0, which can make the total negative.
        val actualPay = disPrice -freeBalanceCost - couponCost

        actualPayText?.text = "${actualPay}潇湘币"
        setupActionType(actualPay, balance)
    }

    /**
     * There are three cases. A gift balance of exactly 0 shows none available, and a null balance
     * does not count as 0 here. Gift coins actually spent show in the highlight colour. Otherwise
     * the server's description is shown, or none available if it is empty.
     */
    private fun setFreeBalanceCost(freeBalanceCost: Int) {
        if (chapterAuthResult?.freeBalance == 0) {
            freeBalanceDiscountText?.text = "暂无可用"
            freeBalanceDiscountText?.setTextColor(contentMediumP48Color)
            return
        }
        if (freeBalanceCost != 0) {
            freeBalanceDiscountText?.text = "减${freeBalanceCost}币"
            freeBalanceDiscountText?.setTextColor(upsellContentColor)
        } else {
            freeBalanceDiscountText?.setTextColor(contentMediumP48Color)
            if (!TextUtils.isEmpty(chapterAuthResult?.freeBalanceUaDesc)) {
                freeBalanceDiscountText?.text = chapterAuthResult?.freeBalanceUaDesc
            } else {
                freeBalanceDiscountText?.text = "暂无可用"
            }
        }
    }

    /**
     * The display depends first on whether the server offered a default coupon, not on the
     * argument. With a default worth 10 and nothing picked it reads "未选优惠券，最高减10币". With a coupon
     * picked it shows that coupon's discount.
     */
    private fun setCouponInfo(couponInfo: ChapterAuthResult.Coupon?) {
        if (defaultCoupon == null) {
            couponDiscountText?.text = "暂无可用"
            couponDiscountText?.setTextColor(contentMediumP48Color)
            return
        }
        couponDiscountText?.setTextColor(upsellContentColor)
        if (couponInfo == null) {
            couponDiscountText?.text = "未选优惠券，最高减${defaultCoupon?.discount}币"
            return
        }
        couponDiscountText?.text = "减${couponInfo.discount}币"
    }

    /**
     * The text and the tag always change together, because the click handler reads only the tag.
     * Paying exactly the balance counts as affordable. runOnUiThread runs at once when called on
     * the main thread, so the tag is already set when initBuyButton reads it.
     */
    private fun setupActionType(actualPay: Int, balance: Int) {
        activity?.runOnUiThread {
            if (actualPay > balance) {
                doPayActionText?.text = "充值并购买"
                doPayActionText?.tag = CHARGE_ACTION
            } else {
                doPayActionText?.text = "购买本章"
                doPayActionText?.tag = BUY_NOW_ACTION
            }
        }
    }

    fun initBuyButton() {
        //--统计---
        val map = HashMap<String, String>()
        // The statistics value is taken once at setup: 2 if the button starts as buy-now, 1 for
        // top-up or when no tag was set. Later tag changes do not update the bound statistic.
        val tag = doPayActionText?.tag
        if (TextUtils.equals(tag as? String, BUY_NOW_ACTION)) {
            map["buy_now_state"] = "2"
        } else {
            map["buy_now_state"] = "1"
        }
        //--统计---
        doPayActionText?.setOnClickListener {
            // The tag is read at click time, so coupon picks and top-up rechecks that changed it
            // since setup take effect.
            val tag = doPayActionText?.tag
            if (TextUtils.equals(tag as? String, CHARGE_ACTION)) {
                goCharge()
            } else if (TextUtils.equals(doPayActionText?.tag as? String, BUY_NOW_ACTION)) {
                buyChapter()
            }
        }
        StatisticsBinder.bind(doPayActionText, AppStaticButtonStat("buy_now", JsonUtilKt.toJson3(map)))
    }

    /**
     * This puts the window at the bottom with the menu animation, a transparent background and no
     * decor padding, so only the layout's own background shows.
     */
    fun setupDialogStyle(dialog: Dialog) {
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        val mWindow = dialog.window
        val lp = mWindow?.attributes
        lp?.gravity = Gravity.BOTTOM
        lp?.windowAnimations = R.style.Animation_menuAnim
        dialog.window?.attributes = lp
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.window?.decorView?.setPadding(0,0,0,0)
    }

    /**
     * The bundle keys are reached through getters, and newInstance and onCreateView use the same
     * keys to write and read the arguments.
     */
    companion object {
        private const val TAG = "TtsBuyDialog"
        @JvmStatic
        private var BUNDLE_KEY_BOOKID = "book_id"
        @JvmStatic
        private var BUNDLE_KEY_CHAPTER_INFO = "chapter_info"
        @JvmStatic
        private var BUNDLE_KEY_BOOK_AUTH_RESULT = "book_auth_result"
        @JvmStatic
        private var BUNDLE_KEY_CHAPTER_AUTH_RESULT = "chapter_auth_result"

        fun getBookIdKey(): String {
            return BUNDLE_KEY_BOOKID
        }
        fun getChapterInfoKey(): String {
            return BUNDLE_KEY_CHAPTER_INFO
        }

        fun getChapterAuthResultKey(): String {
            return BUNDLE_KEY_CHAPTER_AUTH_RESULT
        }


        /**
         * chapterAuthResult may be null, and the dialog then shows no prices and its button does
         * nothing. The dialog must be created this way, because onCreateView casts the book id
         * argument directly.
         */
        fun newInstance(bookId: Long, chapterInfo: ChapterInfo, chapterAuthResult: ChapterAuthResult?): TtsBuyDialog {
            val args = Bundle()
            args.putLong(getBookIdKey(), bookId)
            args.putSerializable(getChapterInfoKey(), chapterInfo)
            args.putSerializable(getChapterAuthResultKey(), chapterAuthResult)
            val fragment = TtsBuyDialog()
            fragment.arguments = args
            return fragment
        }
    }
}
