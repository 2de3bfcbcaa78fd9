/*
 * Shows a bottom-sheet dialog where the user picks chapter groups of one book, sees the computed
 * price with coupon and free-balance options, and then buys and downloads them or goes to
 * recharge. onViewCreated gets an activity-scoped XXBatDownloadDataViewModel, and initView wires
 * the list and bottom-bar observers before fetchData loads the groups. Each selection change goes
 * to the view model, which publishes the checked ccids and an OrderCalculateResult.
 * updatePriceInfo turns that result into checkbox states and calls refreshBottomOrderInfo, which
 * tags the action button so its click starts a charge or calls doBuy. Purchase results come back
 * through one shared listener, and download progress comes through toastLiveData, which closes the
 * sheet when the download is done.
 */
package com.xx.reader.chapter

import android.app.Activity
import android.content.DialogInterface
import android.content.res.ColorStateList
import android.graphics.drawable.Drawable
import android.graphics.drawable.StateListDrawable
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.Html
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.text.style.StrikethroughSpan
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.View.OnClickListener
import android.view.ViewGroup
import android.view.Window
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.core.widget.TextViewCompat
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.lottie.LottieAnimationView
import com.qq.reader.common.stat.spider.AppStaticButtonStat
import com.qq.reader.common.utils.ColorDrawableUtils
import com.qq.reader.common.utils.LottieUtil
import com.qq.reader.common.web.js.JSPay
import com.qq.reader.component.logger.Logger
import com.qq.reader.statistics.EventTrackAgent
import com.qq.reader.statistics.StatisticsBinder
import com.qq.reader.statistics.data.DataSet
import com.qq.reader.statistics.data.IStatistical
import com.qq.reader.statistics.hook.view.HookDialogFragment
import com.qq.reader.view.EmptyView
import com.qq.reader.view.IComponentData
import com.qq.reader.view.ReaderToast
import com.xx.reader.R
import com.xx.reader.api.bean.CouponListModel
import com.xx.reader.api.bean.OrderCalculateResult
import com.xx.reader.api.listener.OnDataPickedListener
import com.xx.reader.api.listener.OnDismissListener
import com.xx.reader.appconfig.ServerUrl
import com.xx.reader.bookdownload.batdownload.XXBatDownloadDataViewModel
import com.xx.reader.bookdownload.subscribe.XXChapterPurchaseResult
import com.xx.reader.bookdownload.subscribe.XXIChapterPurchaseListener
import com.xx.reader.bookreader.ContentServiceImpl
import com.xx.reader.common.ui.widget.CommonDialog
import com.xx.reader.common.ui.widget.CustomFastScroller
import com.xx.reader.common.ui.widget.LoadingWindow
import com.xx.reader.launch.CommonAgreementDialog
import com.ixlefen.baseutil.YWCommonUtil
import com.ixlefen.baseutil.YWNetUtil
import com.ixlefen.baseutil.YWResUtil
import com.ixlefen.baseutil.adjustColorAlpha
import org.json.JSONObject

/**
 * Handler.Callback is implemented so the main-thread handler can deliver the delayed "show
 * loading" message back to handleMessage.
 */
class ChapterDownloadPurchaseFragment : HookDialogFragment(), IStatistical, Handler.Callback {
    companion object {
        private const val TAG = "ChapterDownloadPurchaseFragment"
        /**
         * Argument keys read in onViewCreated; a missing focused ccid falls back to 0.
         */
        const val BUNDLE_KEY_BOOKID = "book_id"
        const val BUNDLE_KEY_FOCUSED_CCID = "cur_focused_ccid"
    }

    /**
     * Called from onDismiss after the loading window is dismissed, and set through
     * setOnDismissListener.
     */
    private var onDismissListener: OnDismissListener? = null

    /**
     * Expands the group that holds the focused chapter, scrolls to it and marks that chapter
     * selected. With no focused adapter or a negative index it only reveals the content, so the
     * list shows without any anchoring.
     */
    private fun anchorDefaultChapter(adapter: ItemsExpandableAdapter?, focusedChildIndex: Int) {
        if (adapter == null || focusedChildIndex < 0) {
            showContentView()
            return
        }
        // Expanding first puts the group's child rows into the adapter, so the positions used
        // below exist.
        adapter.toggleExpanded()
        Logger.i(
            TAG,
            "findFocusedItem2 focused focusedChildIndex = $focusedChildIndex",
            true
        )

        var focusedGroupAdapterPos = 0
        concatAdapter?.let {
            focusedGroupAdapterPos = it.adapters.indexOf(adapter)
        }

        val groupTargetAdapterPos = focusedGroupAdapterPos + focusedChildIndex

        // Posting with a 0 delay runs the scroll after the newly set ConcatAdapter has had a
        // layout pass.
        chapterListView?.postDelayed({
            if (chapterListView?.layoutManager is LinearLayoutManager) {
                val layoutManager = chapterListView?.layoutManager as LinearLayoutManager
                layoutManager.scrollToPositionWithOffset(groupTargetAdapterPos, 0)
            }
            // Guards the elements lookup; an index outside the adapter's item range skips the
            // selection but still shows the content.
            if (focusedChildIndex < adapter.itemCount && focusedChildIndex > -1) {
                val focusedChapter =
                    adapter.chapterGroup.elements?.get(focusedChildIndex)
                if (focusedChapter != null) {
                    // The second 20 ms post lets the scroll settle before the row is changed;
                    // notifyItemChanged gets index + 1, one past the chapter's index in elements.
                    chapterListView?.postDelayed({
                        focusedChapter.isSelected = true
                        adapter.notifyItemChanged(focusedChildIndex + 1)
                        // Invoking the select listener by hand sends the chapter to the view model
                        // and syncs the select-all button and floating header, just as a tap
                        // would.
                        adapter.chapterSelectListener?.invoke(focusedChapter)
                    }, 20)
                }
            }
            showContentView()
        }, 0)
    }

    /**
     * Keeps the floating group header in step with the list: it binds the header to the group of
     * the first visible row and, near that group's end, slides it up so the next group's rows push
     * it out. It runs on every scroll and after selection changes, and returns early until
     * initView has created floatHolder.
     */
    private fun animFloatView() {
        // 自定义的 adapter，自控
        if (floatItem == null || floatHolder == null) {
            return
        }
        try {
            val layoutManager = (chapterListView?.layoutManager as? LinearLayoutManager)
                ?: return
            val firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition()
            val holder =
                chapterListView?.findViewHolderForAdapterPosition(firstVisibleItemPosition)
            val adapter = holder?.bindingAdapter
            val firstVisibleItemAdapterPosition = holder?.bindingAdapterPosition ?: 0
            // Only ItemsExpandableAdapter rows carry a chapter group, so any other binding adapter
            // leaves the header as it is.
            if (adapter == null || adapter !is ItemsExpandableAdapter) {
                return
            }
            val expandableAdapter = adapter
            // The header is rebound on each call, so its check and expand callbacks always act on
            // the group now at the top; the check callback calls animFloatView again to redraw its
            // checked state.
            floatHolder?.bind(
                expandableAdapter.chapterGroup,
                { v: View? ->
                    toggleSingleGroupChecked(expandableAdapter)
                    animFloatView()
                    EventTrackAgent.onClick(v)
                },
                { v: View? ->
                    expandableAdapter.toggleExpanded()
                    EventTrackAgent.onClick(v)
                }
            )
            // The offset is cleared on every pass, so the header snaps back once the first visible
            // row is no longer near its group's end.
            floatItem?.translationY = 0f
            // Second-to-last row of the group: if the next row's bottom is above the header's
            // bottom, the header moves up by the gap. Example: header height 120, next bottom 80
            // gives translationY -40.
            if (firstVisibleItemAdapterPosition == expandableAdapter.itemCount - 2 && floatItem!!.height > 0) {
                val nextItemVisibleTop =
                    chapterListView?.findViewHolderForAdapterPosition(
                        firstVisibleItemPosition + 1
                    )?.itemView?.bottom ?: 0
                if (nextItemVisibleTop < floatItem!!.height) {
                    floatItem?.translationY = nextItemVisibleTop - (floatItem!!.height).toFloat()
                    floatHolder?.itemView?.background = itemBgDrawable
                }
            }
            // When the first visible row is the group's last row, the header is offset by that
            // row's own bottom, so it leaves the screen as the row does.
            if (firstVisibleItemAdapterPosition == expandableAdapter.itemCount - 1 && floatItem!!.height > 0) {
                val nextItemVisibleTop = holder!!.itemView.bottom
                floatItem?.translationY = nextItemVisibleTop - (floatItem!!.height).toFloat()
                floatHolder?.itemView?.background = itemBgDrawable
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Set by goCharge before the recharge page opens, and read in onResume to recalculate the
     * price once the user returns.
     */
    private var isBackFromCharge = false
    private fun backFromCharge() {
        Logger.i(TAG, "backFromCharge recalculatePrice...", true)
        // Recalculates with true; the price-changed dialog's negative button calls the same method
        // with false.
        mBatDownloadAndPurchaseViewModel?.calculateNeedBuyPrice(true)
        isBackFromCharge = false
    }

    private fun bindStat() {
        StatisticsBinder.bindStatistical(closeBtn, AppStaticButtonStat("pack_up"))
        StatisticsBinder.bindStatistical(orderNotice, AppStaticButtonStat("buy_notice"))
        StatisticsBinder.bindStatistical(
            selectAllBtn,
            IComponentData { dataSet: DataSet ->
                dataSet.setData("x2", "3")
                // x5 carries the select-all button's current text, wrapped in a {text:...} form.
                dataSet.setData("x5", String.format("{text:%s}", selectAllBtn?.text))
                dataSet.setData("did", "select_all")
                dataSet.setData("dt", "button")
            }
        )
    }

    /**
     * dismissAllowingStateLoss lets the sheet close even after the host's state has been saved,
     * where a plain dismiss would throw.
     */
    private fun close() {
        dismissAllowingStateLoss()
    }

    /**
     * Builds the plain "select N more coins, get M off" text; no span is set on it. Example: tips
     * 100, price 10 gives "再选 100 币减 10 币".
     */
    private fun couponTipsSpan(tips: Int, price: Int): Spannable {
        val ssb = SpannableStringBuilder("再选")
        ssb.append(" $tips 币")
        ssb.append("减 $price 币")
        return ssb
    }

    /**
     * Bound to the main looper with this fragment as the callback, so the delayed message reaches
     * handleMessage on the UI thread.
     */
    private val handler: Handler? by lazy { Handler(Looper.getMainLooper(), this) }
    private val SHOW_LOADING_MESSG = 1
    /**
     * Debounces the loading window: any pending request is dropped, and a new one fires after 300
     * ms. If dismissLoading runs first, the window never appears, so quick operations do not flash
     * it.
     */
    private fun delayLoading(message: String? = null) {
        handler?.removeMessages(SHOW_LOADING_MESSG)

        val msg = Message.obtain()
        msg.what = SHOW_LOADING_MESSG
        val bundle = Bundle()
        bundle.putString("message", message)
        msg.data = bundle
        handler?.sendMessageDelayed(msg, 300)
    }

    /**
     * Removing the pending message matters as much as dismissing: it stops a delayed show from
     * opening the window after the work has already finished.
     */
    private fun dismissLoading() {
        handler?.removeMessages(SHOW_LOADING_MESSG)
        activity?.runOnUiThread { loadingDialog?.dismiss() }
    }

    /**
     * Starts the purchase with the coupon id only when the coupon checkbox is on and the last
     * order result marks the coupon usable. Otherwise it passes null. The shared purchase listener
     * receives the outcome.
     */
    private fun doBuy() {
        Logger.i(TAG, "doBuy invoked...", true)
        delayLoading()
        // 使用优惠券
        var couponId: String? = null

        if (couponPickState?.isChecked == true) {
            val couponCanUse =
                currentOrderResult?.coupon != null && currentOrderResult?.coupon?.canUse == true
            couponId = if (couponCanUse) currentOrderResult?.coupon?.id else null
        }
        mBatDownloadAndPurchaseViewModel?.buyWithDiscount(couponId, getPurchaseListener())
    }

    /**
     * Filled from the arguments in onViewCreated; it is also passed to the coupon, free-balance
     * and enjoy-card dialogs and to the stat payloads.
     */
    private var bookId: String? = ""
    private var focusedCCId: Long? = 0
    private var mXXIChapterPurchaseListener: XXIChapterPurchaseListener? = null

    /**
     * Shows the in-layout loading view, then observes the view model's init LiveData. true builds
     * adapters from chapterGroupsLiveData (empty if that is null); false shows the empty view,
     * which also retries through its click handler.
     */
    private fun fetchData() {
        showLoadingView()
        val data = mBatDownloadAndPurchaseViewModel?.initData(bookId)
        data?.observe(this) { hasGroupData: Boolean ->
            if (hasGroupData) {
                val groups: List<ChapterGroup> =
                    mBatDownloadAndPurchaseViewModel?.chapterGroupsLiveData?.value
                        ?: emptyList()

                showContentView()
                setupAdapter(groups)
            } else {
                showEmptyView()
            }
        }

    }

    /**
     * Linear scan for the chapter whose ccid equals focusedCCId; it returns the first match's
     * index, or -1 when there is none or elements is null.
     */
    private fun findFocusedItem(group: ChapterGroup): Int {
        var focusedChildIndex = -1
        var childrenIndex = 0
        group.elements?.forEach { chapter: ChapterElement ->
            if (chapter.chapter.ccid == focusedCCId) {
                focusedChildIndex = childrenIndex
                // A non-local return: it leaves findFocusedItem straight from inside the forEach
                // lambda.
                return focusedChildIndex
            }
            childrenIndex += 1
        }
        return focusedChildIndex
    }

    /**
     * Colors from index 3 to the end, which skips the three-character prefix and covers the amount
     * and its unit. Example: 250 gives "已优惠250币" with "250币" colored.
     */
    private fun getActualDiscountSpan(discount: Int): Spannable {
        val ssb = SpannableStringBuilder("已优惠$discount" + "币")
        ssb.setSpan(ForegroundColorSpan(upsellContentColor), 3, ssb.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        return ssb
    }

    /**
     * Enlarges only the formatted number, between the two-character prefix and the three-character
     * suffix. Example: 1234 formats as "1,234", and the span covers "1,234" in "合计1,234漫画币".
     */
    private fun getActualPayPriceSpan(price: Int): Spannable {
        val priceStr = YWCommonUtil.formatThousands(price)
        val ssb = SpannableStringBuilder("合计$priceStr" + "漫画币")
        ssb.setSpan(RelativeSizeSpan(1.3f), 2, ssb.length - 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        return ssb
    }

    /**
     * Appends " 共N币" after the label and shows only that suffix in a grayer color at 0.8 size.
     */
    private fun getFreeBalanceLabel(balance: Int): Spannable {
        val color = YWResUtil.getColor(context, R.color.neutral_content_medium_p48)
        val ssb = SpannableStringBuilder("赠币")
        val text = " 共$balance" + "币"
        ssb.append(text)
        ssb.setSpan(
            ForegroundColorSpan(color),
            ssb.length - text.length,
            ssb.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        ssb.setSpan(
            RelativeSizeSpan(0.8f),
            ssb.length - text.length,
            ssb.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        return ssb
    }

    /**
     * When the original price exceeds the discounted one, the original is shown struck through and
     * faded to 20% alpha, followed by the discounted amount. Example: 600/500 gives "600 500 币"
     * with "600" struck. Otherwise only the discounted amount is shown.
     */
    private fun getPriceSpan(origin: Int, dis: Int): Spannable {
        val textColor = YWResUtil.getColor(context, R.color.neutral_content)
        val alphaColor = adjustColorAlpha(textColor, 0.2f)
        val disStr = YWCommonUtil.formatThousands(dis)
        val originStr = YWCommonUtil.formatThousands(origin)

        val ssb = SpannableStringBuilder()

        if (origin > dis) {
            ssb.append(originStr)
            ssb.setSpan(
                StrikethroughSpan(),
                0,
                ssb.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            ssb.setSpan(
                ForegroundColorSpan(alphaColor),
                0,
                ssb.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            ssb.append(" $disStr 币")
        } else {
            ssb.append(" $disStr 币")
        }

        return ssb
    }

    /**
     * Created once and reused, so doBuy and the price-changed dialog report to the same callbacks.
     */
    private fun getPurchaseListener(): XXIChapterPurchaseListener {
        if (mXXIChapterPurchaseListener == null) {
            mXXIChapterPurchaseListener = object : XXIChapterPurchaseListener {
                // Every onResult goes through processChapterPurchaseFail, so this path handles
                // failure codes and success is reported through onSuccess.
                override fun onResult(result: XXChapterPurchaseResult) {
                    dismissLoading()
                    refreshData(result)
                }

                // The toast count is the number of ccids returned by the purchase.
                override fun onSuccess(ccids: List<Long>) {
                    showToast("购买成功，已为你解锁${ccids.size}章")
                    dismissLoading()
                }
            }
        }
        return mXXIChapterPurchaseListener!!
    }

    /**
     * The flag is set before the charge starts, so onResume can tell that the user is back from
     * recharging.
     */
    private fun goCharge() {
        isBackFromCharge = true
        val pay = JSPay(activity)
        pay.startCharge(activity, 0, "", "cz002", true)
    }

    /**
     * Sets the select-all button to selected only when every group adapter's group is selected.
     * With no adapters the flag stays true.
     */
    private fun handleSelectAll() {
        var selectAll = true
        concatAdapter?.adapters?.forEach { iAdapter ->
            if (iAdapter !is ItemsExpandableAdapter) return
            if (!iAdapter.chapterGroup.isSelected) {
                selectAll = false
            }
        }
        selectAllBtn?.isSelected = selectAll
        if (selectAll) {
            selectAllBtn?.text = "取消全选"
        } else {
            selectAllBtn?.text = "全选"
        }
    }

    /**
     * Builds the plain "up to: spend N coins, get M off" text shown when no chapter still needs
     * buying.
     */
    private fun highestCouponTipsSpan(tips: Int, price: Int): Spannable {
        val ssb = SpannableStringBuilder("最高满")
        ssb.append(" $tips 币")
        ssb.append("减 $price 币")
        return ssb
    }

    /**
     * Latest order result; the checkbox listeners and doBuy read it, so updatePriceInfo stores it
     * before touching the checkboxes.
     */
    private var currentOrderResult: OrderCalculateResult? = null
    /**
     * Replaced by each order result and by the coupon picker's choice; its id goes into the coupon
     * stat payload.
     */
    private var pickedCoupon: CouponListModel.CouponModel? = null
    private var mBalance = 0
    /**
     * Wires the bottom bar: dialog entries for the discount rows, observers for checked chapters,
     * order results and the loading flag, and the action button dispatch. It must run before
     * fetchData so no emitted value is missed.
     */
    private fun initBottomView() {
        freeBalanceDiscountText?.setOnClickListener { v ->
            showFreeBalanceDialog()
            EventTrackAgent.onClick(v)
        }
        StatisticsBinder.bindStatistical(
            freeBalanceDiscountText,
            AppStaticButtonStat("piliang_zengbi")
        )
        couponDiscountText?.setOnClickListener { v ->
            showCouponListDialog()
            EventTrackAgent.onClick(v)
        }
        // No checked chapters disables the action button and shows the default title; otherwise
        // the title shows the count.
        mBatDownloadAndPurchaseViewModel?.checkedCcidLiveData?.observe(this) { ccids: Set<Long> ->
            val size = ccids.size
            if (size == 0) {
                tvTitle?.text = "批量购买"
                chapterActionButton?.isEnabled = false
            } else {
                tvTitle?.text = "已选${size}章"
                chapterActionButton?.isEnabled = true
            }
        }
        // Dispatches on the tag set by refreshBottomOrderInfo. CHARGE_ACTION opens recharge, and
        // every other tag, including the download tag and a missing one, calls doBuy.
        val clickListener = OnClickListener { v ->
            val tag = chapterActionButton?.tag
            if (TextUtils.equals((tag as? String), CHARGE_ACTION)) {
                goCharge()
            } else if (TextUtils.equals((tag as? String), BUY_NOW_ACTION)) {
                doBuy()
            } else {
                doBuy()
            }
            EventTrackAgent.onClick(v)
        }
        // Each new calculation redraws the price area through updatePriceInfo.
        mBatDownloadAndPurchaseViewModel?.orderCalculateLiveData?.observe(this) {
             orderResult ->
            updatePriceInfo(orderResult = orderResult)
        }
        // The view model's loading flag maps onto the debounced window, so short calculations show
        // no spinner.
        mBatDownloadAndPurchaseViewModel?.loadingLiveData?.observe(this) {
            showloading ->
            Logger.i(TAG, "orderCalculateRunning showloading = $showloading", true)
            if (showloading) {
                delayLoading()
            } else {
                dismissLoading()
            }
        }

        chapterActionButton?.setOnClickListener(clickListener)

        val jsonObject = JSONObject().apply {
            put("bid", bookId)
        }

        StatisticsBinder.bindStatistical(
            freeBalanceDiscountText,
            AppStaticButtonStat("piliang_zengbi", jsonObject.toString())
        )

        // The free-balance stat was built from this object before couponid was added, so it
        // carries only bid; the coupon and action stats carry both keys.
        jsonObject.put("couponid", pickedCoupon?.id)
        StatisticsBinder.bindStatistical(
            couponDiscountText,
            AppStaticButtonStat("piliang_coupon", jsonObject.toString())
        )

        StatisticsBinder.bindStatistical(
            chapterActionButton,
            AppStaticButtonStat("buy_download", jsonObject.toString())
        )
    }

    /**
     * Follows download progress as (state, message) pairs. State 0 shows the loading window with a
     * download message; state 1 dismisses it, shows the message and closes the sheet one second
     * later.
     */
    private fun initDownloadListener() {
        mBatDownloadAndPurchaseViewModel?.toastLiveData?.observe(this) { progress: Pair<Int, String>? ->
            Logger.d(TAG, "下载完成回调 ${progress?.second}", true)
            if (progress == null) return@observe
            if (progress.first == 0) {
                delayLoading("正在下载...")
            } else if (progress.first == 1) {
                dismissLoading()
                showToast(progress.second)
                view?.postDelayed({ close() }, 1000L)

                // Posting null clears the finished state, so a later observer does not replay the
                // completion toast and close.
                mBatDownloadAndPurchaseViewModel?.toastLiveData?.postValue(
                    null
                )
            }
        }
    }

    /**
     * Created on first use in showLoading and shown inside the dialog's content view.
     */
    private var loadingDialog: LoadingWindow? = null
    private var itemBgDrawable: Drawable? = null
    private var runnable: Runnable? = null
    /**
     * Holds the current group adapters; handleSelectAll, toggleSelectAll and anchorDefaultChapter
     * read it, and it is replaced on each setupAdapter.
     */
    private var concatAdapter: ConcatAdapter? = null
    /**
     * Sets up the RecyclerView, the rounded background used by the floating header, and the
     * observer for secondary chapter groups. It then sizes the list area from the dialog's height.
     */
    private fun initListView() {
        val layoutManager = LinearLayoutManager(context)
        chapterListView?.layoutManager = layoutManager
        chapterListView?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // Each scroll repositions the floating header.
                animFloatView()
            }
        })
        val radius = YWCommonUtil.dpToPx(12f).toFloat()
        itemBgDrawable = ColorDrawableUtils.ShapeDrawableBuilder()
            .setCornerRadii(radius, radius, radius, radius)
            .setSolidColor(
                YWResUtil.getColor(
                    context,
                    com.xx.reader.R.color.container0
                )
            )
            .build()
        // load data
        val chapterGroupsLiveData = mBatDownloadAndPurchaseViewModel?.secondaryChapterGroupLiveData

        // null means still loading and shows the loading window, an empty list shows the empty
        // view, and anything else rebuilds the adapters.
        chapterGroupsLiveData?.observe(
            this
        ) { groups: ArrayList<ChapterGroup>? ->
            if (groups == null) {
                showLoading()
            } else if (groups.size == 0) {
                showEmptyView()
            } else {
                setupAdapter(groups)
            }
        }

        // Runs after layout so the content height is known; the list area gets that height minus
        // 280dp for the bottom bar. Example: 2000 px at 3x density gives 2000 - 840 = 1160 px. A
        // zero height leaves the layout unchanged.
        contentLayout?.post {
            val height = dialog?.window?.findViewById<View>(Window.ID_ANDROID_CONTENT)?.height ?: 0
            if (height > 0) {
                val bottomHeight = YWCommonUtil.dpToPx(280f)
                val layoutParams =
                    LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height - bottomHeight)
                contentLayout?.layoutParams = layoutParams
            }
        }
    }

    /**
     * Order matters here: the list and bottom observers are registered before fetchData, and
     * floatHolder is created before any scroll can call animFloatView.
     */
    private fun initView() {
        emptyLayout?.setOnClickListener { v ->
            showLoadingView()
            fetchData()
            EventTrackAgent.onClick(v)
        }

        LottieUtil.applyLoadingAnimation(context, animationView)
        // init adapter
        initListView()
        initBottomView()
        fetchData()

        closeBtn?.setOnClickListener { v ->
            close()
            EventTrackAgent.onClick(v)
        }
        selectAllBtn?.setOnClickListener { v ->
            selectAllBtn?.isSelected =
                if (selectAllBtn != null) !selectAllBtn!!.isSelected else false
            toggleSelectAll(selectAllBtn?.isSelected ?: false)
            EventTrackAgent.onClick(v)
        }
        orderNotice?.setOnClickListener { v ->
            showOrderProtocol()
            EventTrackAgent.onClick(v)
        }

        // The floating header reuses the group header view holder, hosted in floatItem, which must
        // exist in the layout because of the !! here.
        floatItem?.removeAllViews()
        floatHolder =
            ItemsExpandableAdapter.ViewHolderGroupHeader(floatItem!!)
        floatItem?.addView(floatHolder?.itemView)
        floatItem?.visibility = View.GONE
        setupRecyclerViewFastScroller()
        showLoadingView()
        // Back dismisses the loading window and returns false so the dialog still handles the key.
        // Every other key returns true and is consumed.
        dialog?.setOnKeyListener { _, keyCode, _ ->
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                dismissLoading()
                return@setOnKeyListener false
            }
            true
        }
        setupDiscountStateListener()
    }

    /**
     * Handles non-success purchase results on the UI thread. -1350 asks whether to continue at a
     * new price, -1304 closes the sheet before showing the message, and any other code only logs
     * and shows the message.
     */
    private fun processChapterPurchaseFail(result: XXChapterPurchaseResult) {
        when (result.code) {
            -1350 -> { // 实付和本地计算的金额不一致
                // result.flag is used both as the new amount in the text and as the price passed
                // on to buyChapters if the user continues.
                val tips = "因优惠项发生变化，实付变为${result.flag}漫画币。是否继续购买？"
                showPriceChangedDialog(
                    requireActivity(),
                    tips,
                    result.flag
                )
            }
            -1304 -> {
                close()
                showToast(result.message)
            }
            else -> {
                Logger.i(TAG, "purchase failed code = ${result.code} msg = ${result.message}", true)
                showToast(result.message)
            }
        }
    }

    /**
     * Computes the amount to pay from the discounted price minus whichever discounts are checked,
     * then updates the total, the saving, the balance and the action button. When the server asks
     * for direct payment and the balance covers it, it starts the purchase at once.
     */
    private fun refreshBottomOrderInfo(orderCalculateResult: OrderCalculateResult?) {
        if (orderCalculateResult == null) {
            Logger.e(TAG, "[refreshBottomOrderInfo] orderCalculateResult = null", true)
            return
        }
        // Example: disPrice 500, checked usable coupon 50, giving 450; with checked free balance
        // 100 as well, 350. The checkbox listeners keep both from being checked at once.
        var finalPayPrice = orderCalculateResult.disPrice

        if (couponPickState?.isChecked == true && orderCalculateResult.coupon?.canUse == true) {
            finalPayPrice -= (orderCalculateResult.coupon?.discount ?: 0)
            Logger.i(
                TAG,
                "[refreshBottomOrderInfo] discount coupon. finalPayPrice = $finalPayPrice",
                true
            )
        }

        if (freeCashPickState?.isChecked == true && orderCalculateResult.costFreeBalance > 0) {
            finalPayPrice -= orderCalculateResult.costFreeBalance
            Logger.i(TAG, "[refreshBottomOrderInfo] discount free balance. finalPayPrice = $finalPayPrice", true)
        }

        actualPayText?.text = getActualPayPriceSpan(finalPayPrice)
        // The saving is measured against the undiscounted price. Example: price 600 and final 350
        // show 250 saved; 0 or less hides the line.
        val discountAmount = orderCalculateResult.price - finalPayPrice
        if (discountAmount > 0) {
            actualDiscountInfoText?.text = getActualDiscountSpan(discountAmount)
            actualDiscountInfoText?.visibility = View.VISIBLE
        } else {
            actualDiscountInfoText?.visibility = View.GONE
        }

        var balanceEnough = true

        if (!TextUtils.isEmpty(orderCalculateResult.chargeAd)) {
            chargeTips?.text = orderCalculateResult.chargeAd
            chargeTips?.visibility = View.VISIBLE
        } else {
            chargeTips?.visibility = View.GONE
        }

        val balanceStr = YWCommonUtil.formatThousands(orderCalculateResult.remain)
        // Paying more than the remaining balance switches the button to charge-and-buy and blocks
        // the direct-payment branch below.
        if (finalPayPrice > orderCalculateResult.remain) {
            tvBalanceAmount?.text = "余额不足，$balanceStr" + "漫画币"
            chapterActionButton?.text = "充值并购买"
            chapterActionButton?.tag = CHARGE_ACTION
            balanceEnough = false
            Logger.i(TAG, "[refreshBottomOrderInfo] balanceEnough false. 充值并购买", true)
        } else {
            tvBalanceAmount?.text = "余额 $balanceStr" + "漫画币"
            // Only a zero final price together with a zero discounted price makes the button a
            // plain download; a price made zero by discounts still reads buy-and-download.
            if (finalPayPrice == 0 && orderCalculateResult.disPrice == 0) {
                chapterActionButton?.text = "下载"
                chapterActionButton?.tag = DOWNLOAD_NOW_ACTION
                chargeTips?.visibility = View.GONE
            } else {
                chapterActionButton?.text = "购买并下载"
                chapterActionButton?.tag = BUY_NOW_ACTION
                chargeTips?.visibility = View.GONE
            }
            Logger.i(TAG, "[refreshBottomOrderInfo] balanceEnough true. 购买并下载", true)
        }
        // This can call doBuy with no tap, so a result with doPayDirect set starts a purchase as
        // soon as it is drawn.
        if (orderCalculateResult.doPayDirect && balanceEnough) {
            Logger.i(TAG, "doPayDirect and balanceEnough", true)
            doBuy()
        }
    }

    /**
     * The result callback can arrive off the main thread, so handling is posted to the UI thread;
     * with no activity attached nothing happens.
     */
    private fun refreshData(result: XXChapterPurchaseResult) {
        activity?.runOnUiThread {
            processChapterPurchaseFail(result)
        }
    }

    private var floatHolder: ItemsExpandableAdapter.ViewHolderGroupHeader? = null
    /**
     * Tags stored on the action button by refreshBottomOrderInfo and compared in its click
     * listener.
     */
    private val CHARGE_ACTION = "charge"
    private val BUY_NOW_ACTION = "buy_now"
    private val DOWNLOAD_NOW_ACTION = "download_now"
    /**
     * Builds one expandable adapter per group, wires header and chapter callbacks, and records
     * where the focused chapter lives. If several groups match, the last one wins. Because
     * needAnchoring defaults to false, every shown call re-syncs the select-all state before
     * anchoring.
     */
    private fun setupAdapter(chapterGroup: List<ChapterGroup>, needAnchoring: Boolean = false) {
        val adapters = ArrayList<ItemsExpandableAdapter>(chapterGroup.size)
        var focusedAdapter: ItemsExpandableAdapter? = null
        var focusedChildIndex = -1
        chapterGroup.forEachIndexed { index, group: ChapterGroup ->
            val adapter = ItemsExpandableAdapter(group)
            adapter.headerClickListener = OnClickListener { v ->
                toggleSingleGroupChecked(adapter)
                EventTrackAgent.onClick(v)
            }
            // The index is the chapter's position inside its group's elements, not a list
            // position.
            val childIndex = findFocusedItem(group)
            if (childIndex > -1) {
                Logger.i(
                    TAG,
                    "findFocusedItem focused index = $index focusedChildIndex = $childIndex",
                    true
                )
                focusedChildIndex = childIndex
                focusedAdapter = adapter
            }
            // Each tap forwards the chapter's new state to the view model, which recomputes the
            // checked set, then syncs the select-all button and the header.
            adapter.chapterSelectListener = { chapter: ChapterElement ->
                if (chapter.isSelected) {
                    mBatDownloadAndPurchaseViewModel?.selectChapter(chapter)
                } else {
                    mBatDownloadAndPurchaseViewModel?.unselectChapter(chapter)
                }
                handleSelectAll()
                animFloatView()
            }

            adapters.add(adapter)
        }
        // With view types not isolated, the group adapters share view types and so can share
        // recycled view holders.
        val config = ConcatAdapter.Config.Builder().setIsolateViewTypes(false).build()
        val concatAdapter = ConcatAdapter(config, adapters)
        this.concatAdapter = concatAdapter
        chapterListView?.adapter = concatAdapter
        // Re-applying the select-all state pushes the button's current choice to every group, so a
        // rebuilt list keeps a select-all that was already on.
        if (!needAnchoring) {
            handleSelectAll()
            toggleSelectAll(selectAllBtn?.isSelected ?: false)
        }
        initDownloadListener()

        anchorDefaultChapter(focusedAdapter, focusedChildIndex)
    }

    /**
     * Keeps the coupon and free-balance checkboxes mutually exclusive and redraws the total after
     * each change. Setting one box inside the other's listener fires that listener too, so one tap
     * can redraw more than once, each time from the current state.
     */
    private fun setupDiscountStateListener() {
        couponPickState?.setOnCheckedChangeListener { v, isChecked ->
            if (isChecked && freeCashPickState != null && freeCashPickState!!.isChecked) {
                freeCashPickState!!.isChecked = false
            }
            // Turning the coupon off falls back to free balance when the last result has some free
            // balance to spend.
            if (!isChecked && currentOrderResult?.costFreeBalance ?: 0 > 0) {
                freeCashPickState?.isChecked = true
            }
            refreshBottomOrderInfo(currentOrderResult)
            EventTrackAgent.onClick(v)
        }

        freeCashPickState?.setOnCheckedChangeListener { v, isChecked ->
            freeCashPickState?.isEnabled = !isChecked
            if (isChecked && couponPickState != null && couponPickState!!.isChecked) {
                couponPickState?.isChecked = false
            }
            refreshBottomOrderInfo(currentOrderResult)
            EventTrackAgent.onClick(v)
        }
    }

    /**
     * Builds the fast scroller from the same thumb and track resources for both pressed and normal
     * states. If any drawable fails to load as the expected type, no scroller is created. The
     * created scroller is not stored in any field here.
     */
    private fun setupRecyclerViewFastScroller() {
        val thumbDrawable =
            YWResUtil.getDrawable2(context, R.drawable.fast_scroller_thumb) as? StateListDrawable
        val pressedThumbDrawable =
            YWResUtil.getDrawable2(context, R.drawable.fast_scroller_thumb) as? StateListDrawable
        val trackDrawable =
            YWResUtil.getDrawable2(context, R.drawable.fast_scroller_background)
        val pressedTrackDrawable = YWResUtil.getDrawable2(
            context,
            R.drawable.fast_scroller_background
        )
        if (thumbDrawable != null && pressedThumbDrawable != null && trackDrawable != null && pressedTrackDrawable != null) {
            val defaultWidth =
                resources.getDimensionPixelSize(R.dimen.common_dp_40)
            val scrollbarMinimumRange =
                resources.getDimensionPixelSize(R.dimen.fastscroll_minimum_range)
            val margin =
                resources.getDimensionPixelSize(R.dimen.fastscroll_margin)
            CustomFastScroller(
                chapterListView,
                pressedThumbDrawable,
                pressedTrackDrawable,
                thumbDrawable,
                trackDrawable,
                defaultWidth,
                scrollbarMinimumRange,
                margin
            )
        }
    }

    /**
     * One of three view states along with showEmptyView and showLoadingView; only this one shows
     * the list, header and bottom bar.
     */
    private fun showContentView() {
        mLoading?.visibility = View.GONE
        emptyLayout?.visibility = View.GONE
        chapterListView?.visibility = View.VISIBLE
        floatItem?.visibility = View.VISIBLE
        bottomLayout?.visibility = View.VISIBLE
    }

    /**
     * Opens the coupon picker for the checked chapters and the current discounted total, passing
     * the current coupon only if it is usable and checked. The choice triggers a recalculation.
     */
    private fun showCouponListDialog() {
        val ccids = mBatDownloadAndPurchaseViewModel?.checkedCcidLiveData?.value ?: setOf()

        val totalPrice = mBatDownloadAndPurchaseViewModel?.orderCalculateLiveData?.value?.disPrice ?: 0
        val couponId = if (pickedCoupon?.canUse == true && couponPickState?.isChecked == true) {
            pickedCoupon?.id
        } else {
            null
        }
        ContentServiceImpl.showCouponPicker(
            parentFragmentManager,
            bookId.toString(),
            ccids.toList(),
            couponId ?: null,
            totalPrice,
            2,
            0,
            object : OnDataPickedListener<CouponListModel.CouponModel> {
                override fun onDataPicked(data: CouponListModel.CouponModel?) {
                    // True when a usable coupon was picked before and the user now picks none; the
                    // flag is passed to calculatePrice with that change.
                    val previouslyPickedCouponUnused = pickedCoupon != null && pickedCoupon!!.canUse && data == null
                    pickedCoupon = data
                    mBatDownloadAndPurchaseViewModel?.calculatePrice(ccids, pickedCoupon?.id, previouslyPickedCouponUnused, false, true)
                }
            }
        )

    }

    private fun showEmptyView() {
        mLoading?.visibility = View.GONE
        emptyLayout?.visibility = View.VISIBLE
        chapterListView?.visibility = View.GONE
        floatItem?.visibility = View.GONE
        bottomLayout?.visibility = View.INVISIBLE
    }

    /**
     * After an exchange that reports refreshData as true, the whole chapter list is fetched again.
     */
    private fun showEnjoyCardExchangeDialog() {
        val dialog = EnjoyCardExchangeSheet.newInstance()
        dialog.setExchangeCallback { refreshData ->
            if (refreshData) {
                // 重新刷新页面
                fetchData()
            }
        }
        dialog.showAfterLoading(activity, bookId, "batchpay")
    }

    /**
     * Shows the enjoy-card prompt from the order result. Bare font tags in its text are given the
     * primary content color before HTML parsing.
     */
    private fun showEnjoyCardPop(dialog: OrderCalculateResult.EnjoyCardDialog?) {
        if (dialog == null || activity == null) return

        val dialogTextStr = dialog.text ?: ""
        val textColor = YWResUtil.getColor(context, R.color.primary_content)
        // Masking with 0xFFFFFF drops alpha so the tag holds an RGB hex. Example: 0xFF3366CC gives
        // "3366cc".
        val hexColor = Integer.toHexString(textColor and 0xFFFFFF)
        val fontTag = "<font color=\"#$hexColor\">"
        val spanned: Spanned =
            Html.fromHtml(dialogTextStr.replace("<font>", fontTag, false))

        CommonDialog.Builder(requireActivity())
            .setMainTitle(dialog.title)
            .setContent(spanned)
            .setPositiveButton("去使用") { view ->
                showEnjoyCardExchangeDialog()
                EventTrackAgent.onClick(view)
            }
            .setNegativeButton("再想想", null)
            .build().show()

    }

    /**
     * Passes the free balance the current calculation spends, or 0 when there is no result yet.
     */
    private fun showFreeBalanceDialog() {
        val costFreeBalance = mBatDownloadAndPurchaseViewModel?.orderCalculateLiveData?.value?.costFreeBalance ?: 0
        ContentServiceImpl.showCouponDialog(
            parentFragmentManager,
            bookId.toString(),
            2,
            costFreeBalance
        )
    }

    /**
     * Needs an attached context; the window is reused across calls and shows the given message or
     * a default loading text.
     */
    private fun showLoading(message: String? = null) {
        if (this.context == null) return
        if (this.loadingDialog == null) {
            this.loadingDialog = LoadingWindow(requireContext())
        }
        this.loadingDialog?.setMessage(message ?: "加载中...")
        val rootView = dialog?.window?.findViewById<ViewGroup>(Window.ID_ANDROID_CONTENT)
        this.loadingDialog?.showInGroup(rootView)
    }

    private fun showLoadingView() {
        mLoading?.visibility = View.VISIBLE
        emptyLayout?.visibility = View.GONE
        chapterListView?.visibility = View.GONE
        floatItem?.visibility = View.GONE
        bottomLayout?.visibility = View.INVISIBLE
    }

    /**
     * Uses the remote agreement page when online and a bundled asset page otherwise.
     */
    private fun showOrderProtocol() {
        val url = if (YWNetUtil.isNetworkAvailable(this.context)) ServerUrl.H5.thirdPartyAgreementUrl
        else "file:///android_asset/terms/order.html"
        // Declared before building so the agree callback can dismiss the same dialog once it
        // exists.
        var dialog: CommonAgreementDialog? = null
        dialog = CommonAgreementDialog.Builder(this.context)
            .setWebUrl(url)
            .setAgree("我知道了") { btn ->
                dialog?.dismiss()
                EventTrackAgent.onClick(btn)
            }
            .setTitle("订阅须知")
            .build()
        val parentActivity = this.activity
        if (parentActivity != null) {
            dialog.ownerActivity = parentActivity
        }
        dialog.show()
    }

    /**
     * Continue buys at the server's new amount through the shared listener. The other button
     * recalculates with false, so the bottom bar shows the current price again.
     */
    private fun showPriceChangedDialog(
        activity: Activity,
        message: String,
        finalPayPrice: Int
    ) {
        val builder = CommonDialog.Builder(activity)
        builder.setMainTitleVoid("实付金额变更")
        builder.setContent(message)
        builder.setPositiveButton("继续购买") { view ->
            delayLoading("正在加载...")
            mBatDownloadAndPurchaseViewModel?.buyChapters(
                finalPayPrice,
                getPurchaseListener()
            )
            EventTrackAgent.onClick(view)
        }
        builder.setNegativeButton("我知道了") { view ->
            mBatDownloadAndPurchaseViewModel?.calculateNeedBuyPrice(false)
            EventTrackAgent.onClick(view)
        }
        builder.build().show()
    }

    /**
     * Posted to the UI thread; empty or null messages show nothing.
     */
    private fun showToast(message: String?) {
        activity?.runOnUiThread {
            if (!TextUtils.isEmpty(message)) {
                ReaderToast.makeTextWithMessage(context, message, Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * Colors the text and its compound drawables alike and outlines the view in the same color.
     * Corner radius is 4dp, and stroke width is that value divided by 8 in integer math. Example:
     * 12 px radius gives a 1 px stroke.
     */
    private fun textViewTint(
        textView: TextView,
        color: Int
    ) {
        textView.setTextColor(color)
        TextViewCompat.setCompoundDrawableTintList(
            textView,
            ColorStateList.valueOf(color)
        )
        val r = YWResUtil.getDimension2(context, R.dimen.common_dp_4).toInt()
        val background = ColorDrawableUtils.ShapeDrawableBuilder()
            .setCornerRadius(r)
            .setStrokeColor(color)
            .setStrokeWidth(r / 8)
            .build()
        textView.background = background
    }

    /**
     * These lazy lookups cache their first result, null included, so each must first be read once
     * the fragment's view exists.
     */
    private val closeBtn by lazy {
        view?.findViewById<View>(R.id.chapter_download_close)
    }
    private val tvTitle by lazy {
        view?.findViewById<TextView>(R.id.chapter_download_title)
    }
    private val selectAllBtn by lazy {
        view?.findViewById<TextView>(R.id.chapter_download_select_all)
    }
    private val chapterListView by lazy {
        view?.findViewById<RecyclerView>(R.id.chapter_download_item_list)
    }
    private val tvBalanceAmount by lazy {
        view?.findViewById<TextView>(R.id.chapter_download_balance_amount)
    }
    private val bottomLayout by lazy {
        view?.findViewById<ViewGroup>(R.id.chapter_download_bottom_layout)
    }
    private val floatItem by lazy {
        view?.findViewById<ViewGroup>(R.id.chapter_download_floating_item)
    }
    private val orderNotice by lazy {
        view?.findViewById<TextView>(R.id.chapter_download_order_notice)
    }
    private val freeCashPickState by lazy {
        view?.findViewById<CheckBox>(R.id.chapter_purchase_free_balance_pick_state)
    }
    private val couponPickState by lazy {
        view?.findViewById<CheckBox>(R.id.chapter_purchase_coupon_pick_state)
    }
    private val couponDesTextView by lazy {
        view?.findViewById<TextView>(R.id.chapter_purchase_coupon_label_des)
    }
    private val actualDiscountInfoText by lazy {
        view?.findViewById<TextView>(R.id.chapter_download_actual_discount_info)
    }
    private val mLoading by lazy {
        view?.findViewById<View>(R.id.chapter_loading)
    }
    private val animationView by lazy {
        view?.findViewById<LottieAnimationView>(R.id.default_progress)
    }
    private val contentLayout by lazy {
        view?.findViewById<FrameLayout>(R.id.chapter_download_content_layout)
    }
    private val emptyLayout by lazy {
        view?.findViewById<EmptyView>(R.id.online_chapter_empyt_layout)
    }
    private val chapterActionButton by lazy {
        view?.findViewById<TextView>(R.id.chapter_download_buy_action)
    }
    private val priceInfoText by lazy {
        view?.findViewById<TextView>(R.id.chapter_purchase_price_info)
    }
    private val discountInfoText by lazy {
        view?.findViewById<TextView>(R.id.chapter_purchase_price_discount_info)
    }
    private val freeBalanceLabelText by lazy {
        view?.findViewById<TextView>(R.id.chapter_purchase_free_balance_label)
    }
    private val freeBalanceDiscountText by lazy {
        view?.findViewById<TextView>(R.id.chapter_purchase_free_balance_discount)
    }
    private val couponDiscountText by lazy {
        view?.findViewById<TextView>(R.id.chapter_purchase_coupon_discount)
    }
    private val actualPayText by lazy {
        view?.findViewById<TextView>(R.id.chapter_download_actual_pay_amount)
    }
    private val chargeTips by lazy {
        view?.findViewById<TextView>(R.id.chapter_download_charge_tips)
    }
    private val enjoyCardExchangeEntrance by lazy {
        view?.findViewById<View>(R.id.chapter_purchase_enjoy_card_exchange_entrance)
    }
    private val enjoyCardExchangeLabel by lazy {
        view?.findViewById<TextView>(R.id.chapter_purchase_enjoy_card_label)
    }
    private val enjoyCardExchangeRight by lazy {
        view?.findViewById<TextView>(R.id.chapter_purchase_enjoy_card_arrow)
    }
    /**
     * Colors resolved once on first use; both need an attached context at that time.
     */
    private val upsellContentColor by lazy {
        YWResUtil.getColor(activity, R.color.upsell_content)
    }
    private val contentMediumP48Color by lazy {
        YWResUtil.getColor(context, R.color.neutral_content_medium_p48)
    }
    /**
     * Assigned in onViewCreated; until then every call through it is skipped by the safe calls.
     */
    private var mBatDownloadAndPurchaseViewModel: XXBatDownloadDataViewModel? = null
    /**
     * Page-level stat fields for this sheet.
     */
    override fun collect(dataSet: DataSet?) {
        dataSet?.setData("pdid", "batch_download_page")
        dataSet?.setData("dt", "page")
        dataSet?.setData("x2", "0")
    }

    /**
     * Only the delayed loading message is handled; returning false keeps the handler's own
     * dispatch.
     */
    override fun handleMessage(msg: Message): Boolean {
        if (msg.what == SHOW_LOADING_MESSG) {
            showLoading(msg.data?.getString("message"))
        }
        return false
    }

    /**
     * setStyle must run before the dialog is created, which DialogFragment does after onCreate.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, R.style.AppDialogTheme_Bottom)
    }

    /**
     * Only gravity is set here; the window width and height are set in onViewCreated.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        this.dialog?.window?.let { window ->
            window.setGravity(Gravity.BOTTOM)
        }
        return inflater.inflate(
            R.layout.xx_fragment_chapter_download_purchase,
            container,
            false
        )
    }

    /**
     * The view model is activity-scoped and outlives this fragment, so reset() is called when the
     * view is torn down.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        Logger.d(TAG, "onDestroyView")
        mBatDownloadAndPurchaseViewModel?.reset()
        if (runnable != null) {
            handler?.removeCallbacks(runnable!!)
        }
    }

    /**
     * The loading window lives in the dialog's content view, so it is dismissed first, along with
     * any pending show.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        dismissLoading()
        onDismissListener?.onDismiss()
    }

    /**
     * On return from recharge the price is recalculated once, and backFromCharge clears the flag.
     */
    override fun onResume() {
        super.onResume()
        if (isBackFromCharge) {
            Logger.i(TAG, "onResume back form charge page.", true)
            backFromCharge()
        }
    }

    private var rootView: View? = null
    /**
     * Arguments are read before initView, because fetchData and the stat payloads use bookId and
     * anchoring uses focusedCCId.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        rootView = view
        this.dialog?.window?.let { window ->
            window.setLayout(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
        }
        arguments?.let {
            bookId = it.getString(BUNDLE_KEY_BOOKID, "")
            focusedCCId = it.getLong(BUNDLE_KEY_FOCUSED_CCID, 0)
        }
        Logger.i(TAG, "onViewCreated  $bookId focusedCCId=  $focusedCCId")

        // Scoping to the activity shares this view model with other screens of the same activity.
        mBatDownloadAndPurchaseViewModel =
        ViewModelProvider(requireActivity())[XXBatDownloadDataViewModel::class.java]
        initView()
        bindStat()
    }

    fun setOnDismissListener(onDismissListener: OnDismissListener?) {
        this.onDismissListener = onDismissListener
    }

    /**
     * Updates the label, selects or clears all chapters in the view model, redraws every row and
     * then the floating header.
     */
    private fun toggleSelectAll(selectAll: Boolean) {
        if (selectAll) {
            selectAllBtn?.text = "取消全选"
        } else {
            selectAllBtn?.text = "全选"
        }

        concatAdapter?.adapters?.let { adapters ->
            for (adapter in adapters) {
                if (adapter !is ItemsExpandableAdapter) return
            }
        }


        mBatDownloadAndPurchaseViewModel?.selectAllChapters(selectAll)
        concatAdapter?.notifyItemRangeChanged(0, concatAdapter?.itemCount ?: 0)
        animFloatView()
    }

    /**
     * Flips the group's flag and selects or unselects all of its chapters in the view model, then
     * syncs select-all and redraws that adapter's rows.
     */
    private fun toggleSingleGroupChecked(adapter: ItemsExpandableAdapter) {
        adapter.chapterGroup.let {
            it.isSelected = !it.isSelected
            if (it.isSelected) {
                mBatDownloadAndPurchaseViewModel?.selectChapterGroup(it)
            } else {
                mBatDownloadAndPurchaseViewModel?.unselectChapterGroup(it)
            }
            handleSelectAll()
            adapter.notifyItemRangeChanged(0, adapter.itemCount)
        }
    }

    /**
     * Draws the coupon row in one of four states: none available, best offer when nothing needs
     * buying, usable with a checkbox, or a top-up hint. canPick can only turn the checkbox on; in
     * every state without a checkbox it is forced off.
     */
    private fun updateCouponDiscount(item: CouponListModel.CouponModel?, canPick: Boolean) {
        if (couponDiscountText == null) return
        Logger.i(TAG, "[updateCouponDiscount] autoPicked = $canPick", true)

        if (item == null) {
            couponDiscountText!!.text = "暂无可用"
            couponPickState?.visibility = View.GONE
            couponPickState?.isChecked = false
            textViewTint(couponDiscountText!!, contentMediumP48Color)
            return
        }

        // A null needBuyChapterIds does not equal 0, so this case needs an empty, non-null list
        // and an unusable coupon.
        val allChapterDefaultDiscount =
            mBatDownloadAndPurchaseViewModel?.needBuyChapterIds?.size == 0 && !item.canUse

        if (allChapterDefaultDiscount) {
            couponDiscountText?.text = highestCouponTipsSpan(item.thresHold, item.discount)
            couponPickState?.visibility = View.GONE
            couponPickState?.isChecked = false
            textViewTint(couponDiscountText!!, upsellContentColor)
        } else {
            val discountStr = YWCommonUtil.formatThousands(item.discount)
            if (item.canUse) {
                couponDiscountText?.text = "减 $discountStr 币"
                couponPickState?.visibility = View.VISIBLE
                // Checking the box here fires its listener, which turns free balance off and
                // redraws the total from currentOrderResult.
                if (canPick) {
                    couponPickState?.isChecked = true
                }
                textViewTint(couponDiscountText!!, upsellContentColor)
            } else {
                // A positive tipsThreshold shows how much more to select; 0 or less shows the
                // none-available text.
                if (item.tipsThreshold > 0) {
                    couponDiscountText?.text = couponTipsSpan(item.tipsThreshold, item.discount)
                    couponPickState?.visibility = View.GONE
                    couponPickState?.isChecked = false
                    textViewTint(couponDiscountText!!, upsellContentColor)
                } else {
                    couponDiscountText?.text = "暂无可用"
                    couponPickState?.visibility = View.GONE
                    couponPickState?.isChecked = false
                    textViewTint(couponDiscountText!!, contentMediumP48Color)
                }
            }

            // Re-bound with the current pickedCoupon id; the best-offer case keeps whatever
            // binding it had before.
            val jsonObject = JSONObject().apply {
                put("bid", bookId)
            }
            jsonObject.put("couponid", pickedCoupon?.id)
            StatisticsBinder.bindStatistical(
                couponDiscountText,
                AppStaticButtonStat("piliang_coupon", jsonObject.toString())
            )
        }
    }

    /**
     * Shows the enjoy-card row only when the result has one; status 1 offers the exchange sheet,
     * and any other status shows the card's info dialog. Any enjoy-card prompt in the result is
     * shown after that.
     */
    private fun updateEnjoyCardEntrance(orderResult: OrderCalculateResult) {
        if (orderResult.enjoyCard != null) {

            Logger.i(TAG, "[updateEnjoyCardEntrance] orderResult.enjoyCard = ${orderResult.enjoyCard?.status}", true)
            enjoyCardExchangeEntrance?.visibility = View.VISIBLE
            enjoyCardExchangeLabel?.text = orderResult.enjoyCard!!.text
            // The click reads orderResult captured here, so each new result rebinds the listener.
            enjoyCardExchangeRight?.text = if (orderResult.enjoyCard!!.status == 1) "去使用" else ""
            enjoyCardExchangeEntrance?.setOnClickListener { v ->
                if (orderResult.enjoyCard!!.status == 1) {
                    showEnjoyCardExchangeDialog()
                } else {
                    CommonDialog.Builder(requireActivity())
                        .setMainTitle(orderResult.enjoyCard?.dialog?.title ?: "")
                        .setContent(orderResult.enjoyCard?.dialog?.text ?: "")
                        .setPositiveButton("我知道了", null)
                        .build().show()
                }
                EventTrackAgent.onClick(v)
            }
            StatisticsBinder.bindStatistical(
                enjoyCardExchangeEntrance,
                AppStaticButtonStat("enjoy")
            )
        } else {
            enjoyCardExchangeEntrance?.visibility = View.GONE
        }

        showEnjoyCardPop(orderResult.dialog)
    }

    /**
     * With a positive amount, the row shows it and, when canPick is set, checks and locks the box.
     * Otherwise the server description or the none-available text is shown and the box is hidden
     * and cleared.
     */
    private fun updateFreeBalanceDiscount(freeBalanceDiscount: Int, desc: String?, canPick: Boolean) {
        if (freeBalanceDiscountText == null) return
        Logger.i(TAG, "[updateFreeBalanceDiscount] autoPicked = $canPick", true)

        if (freeBalanceDiscount > 0) {
            val discountStr = YWCommonUtil.formatThousands(freeBalanceDiscount)
            freeBalanceDiscountText!!.text = "减$discountStr" + "币"
            freeCashPickState?.visibility = View.VISIBLE
            if (canPick) {
                freeCashPickState?.isChecked = true
                freeCashPickState?.isEnabled = false
            }
            textViewTint(freeBalanceDiscountText!!, upsellContentColor)
        } else {
            if (!TextUtils.isEmpty(desc)) {
                freeBalanceDiscountText!!.text = desc
            } else {
                freeBalanceDiscountText!!.text = "暂无可用"
            }
            freeCashPickState?.visibility = View.GONE
            freeCashPickState?.isChecked = false
            textViewTint(freeBalanceDiscountText!!, contentMediumP48Color)
        }
    }

    /**
     * Stores the result, then draws the price, labels and discount rows. Checkbox updates run
     * before refreshBottomOrderInfo, which reads their states, so the total reflects the
     * auto-picks.
     */
    private fun updatePriceInfo(orderResult: OrderCalculateResult) {
        Logger.i(TAG, "updatePriceInfo invoked...", true)
        currentOrderResult = orderResult
        priceInfoText?.text = getPriceSpan(orderResult.price, orderResult.disPrice)
        freeBalanceLabelText?.text = getFreeBalanceLabel(orderResult.freeBalance)

        if (!TextUtils.isEmpty(orderResult.disMsg)) {
            discountInfoText?.text = orderResult.disMsg
            discountInfoText?.visibility = View.VISIBLE
        } else {
            discountInfoText?.visibility = View.GONE
        }

        pickedCoupon = orderResult.coupon
        // Auto-pick the coupon only if it is usable, the server switched to it or there is no free
        // balance to spend, and no direct payment is set. Example: usable, switchCoupon false,
        // costFreeBalance 50 means no pick.
        updateCouponDiscount(
            pickedCoupon,
            pickedCoupon?.canUse == true &&
                    (orderResult.switchCoupon || orderResult.costFreeBalance <= 0) &&
                    !orderResult.doPayDirect
        )

        // Auto-pick free balance only if some is spent, the server did not switch to a coupon that
        // stays uncanceled, and no direct payment is set.
        updateFreeBalanceDiscount(
            orderResult.costFreeBalance,
            orderResult.freeBalanceUaDesc,
            !(orderResult.costFreeBalance <= 0 ||
                    (orderResult.switchCoupon && !orderResult.canceledCoupon) ||
                    orderResult.doPayDirect)
        )
        // With doPayDirect set and enough balance, this call starts the purchase.
        refreshBottomOrderInfo(orderResult)
        updateEnjoyCardEntrance(orderResult)
    }
}
