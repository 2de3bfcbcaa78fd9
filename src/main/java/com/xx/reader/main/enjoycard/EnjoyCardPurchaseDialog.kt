/*
 * A bottom sheet that shows the price breakdown for buying an enjoy card and then carries out the
 * purchase. showAfterLoading fetches the confirm info through an activity-scoped view model,
 * stamps the coupon id and gift type onto it, stores it in the arguments and shows the sheet.
 * onViewCreated reads those arguments back, and bindData fills the views and points the confirm
 * button at either doPurchase or goCharge. goCharge sets a flag so that onResume runs doPurchase
 * once on return, and doPurchase reports to the callback from setPurchaseCallback before
 * dismissing.
 */
package com.xx.reader.main.enjoycard

import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.RelativeSizeSpan
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import android.widget.Toast
import androidx.core.os.bundleOf
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import com.qq.reader.component.logger.Logger
import com.qq.reader.statistics.EventTrackAgent
import com.qq.reader.view.ReaderToast
import com.xx.pay.activity.PayLevelActivity
import com.xx.reader.R
import com.xx.reader.common.ui.widget.AbstractBottomSheet
import com.xx.reader.common.ui.widget.LoadingDialog
import com.xx.reader.main.enjoycard.bean.EnjoyCardPurchaseConfirm
import com.xx.reader.main.enjoycard.bean.EnjoyCardPurchaseResult
import java.math.BigDecimal

class EnjoyCardPurchaseDialog : AbstractBottomSheet() {

    /**
     * Lazy with requireActivity, so it must not be touched before the fragment is attached to an
     * activity.
     */
    private val loadingDialog by lazy {
        LoadingDialog(requireActivity())
    }

    /**
     * Scoped to this fragment, unlike the activity-scoped instance used in showAfterLoading.
     */
    private val enjoyCardViewModel by lazy {
        ViewModelProvider(this)[EnjoyCardViewModel::class.java]
    }

    private var priceRmbView: TextView? = null
    private var priceView: TextView? = null
    private var discountViewGroup: View? = null
    private var discountView: TextView? = null
    private var balanceView: TextView? = null
    private var orderAmountView: TextView? = null
    private var orderRmbAmountView: TextView? = null
    private var cancelButton: TextView? = null
    private var confirmButton: TextView? = null
    private var confirmInfo: EnjoyCardPurchaseConfirm? = null

    /**
     * Set by goCharge and cleared by onResume, so the purchase is retried once per trip to the
     * recharge page.
     */
    private var isBackFromCharge = false

    /**
     * Receives result.data on success and null on any failure; it is invoked before the sheet
     * dismisses itself.
     */
    private var purchaseCallback: ((EnjoyCardPurchaseResult?) -> Unit)? = null

    fun setPurchaseCallback(purchaseCallback: ((EnjoyCardPurchaseResult?) -> Unit)?) {
        this.purchaseCallback = purchaseCallback
    }

    /**
     * A null confirmInfo only logs, leaving every view as inflated and the confirm button with no
     * click listener.
     */
    private fun bindData(confirmInfo: EnjoyCardPurchaseConfirm?) {
        if (confirmInfo == null) {
            Logger.e(TAG, "[bindData] failed.", true)
            return
        }
        priceRmbView?.text = "价值" + fenToYuan(confirmInfo.priceFen) + "元"
        priceView?.text = "${confirmInfo.priceCoin}币"
        // A zero discount hides the whole discount row rather than showing a zero reduction.
        if (confirmInfo.discountCoin == 0L) {
            discountViewGroup?.visibility = View.GONE
        } else {
            discountViewGroup?.visibility = View.VISIBLE
            discountView?.text = "减${confirmInfo.discountCoin}币"
        }
        orderRmbAmountView?.text = "价值" + fenToYuan(confirmInfo.payFen) + "元"
        balanceView?.text = "余额 ${confirmInfo.balanceCoin}漫港币"
        // The span runs from index 2, just past the two-character prefix, to the length before the
        // suffix is appended. With EXCLUSIVE_EXCLUSIVE the suffix stays outside it, so for payCoin
        // 300 only "300" is drawn at 1.2x.
        val amountSpanned = SpannableStringBuilder("合计")
            .append(confirmInfo.payCoin.toString())
            .apply {
                setSpan(RelativeSizeSpan(1.2f), 2, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
            .append("漫港币")
        orderAmountView?.text = amountSpanned
        // buyCode 2 routes through the recharge page before purchasing
        if (confirmInfo.buyCode != 2) {
            confirmButton?.text = "确认购买"
            confirmButton?.setOnClickListener {
                doPurchase()
                EventTrackAgent.onClick(it)
            }
        } else {
            confirmButton?.text = "充值并购买"
            confirmButton?.setOnClickListener {
                goCharge()
                EventTrackAgent.onClick(it)
            }
        }
    }

    /**
     * Missing confirm info falls back to an empty coupon id and gift type 0. Because it observes
     * with viewLifecycleOwner, each emission hides the loading dialog, fires the callback and
     * dismisses the sheet only while the view exists.
     */
    private fun doPurchase() {
        loadingDialog.show()
        enjoyCardViewModel.purchaseEnjoyCard(
            confirmInfo?.couponId ?: "",
            confirmInfo?.giftType ?: 0
        ).observe(viewLifecycleOwner) { result ->
            loadingDialog.dismiss()
            if (result.code == 0) {
                purchaseCallback?.invoke(result.data)
            } else {
                // Uses the server message when present and a fixed network-error text otherwise.
                ReaderToast.makeTextWithMessage(
                    context,
                    result.msg ?: "网络异常，请稍后再试",
                    Toast.LENGTH_SHORT
                ).show()
                purchaseCallback?.invoke(null)
            }
            dismissAllowingStateLoss()
        }
    }

    /**
     * Moves the decimal point two places and drops trailing zeros. For example, 1990 gives "19.9",
     * and 2000 gives "20" because toPlainString avoids the "2E+1" form.
     */
    private fun fenToYuan(fen: Long): String {
        return BigDecimal(fen).movePointLeft(2).stripTrailingZeros().toPlainString()
    }

    private fun goCharge() {
        // The flag is set before the recharge activity starts, so the next onResume sees it.
        isBackFromCharge = true
        PayLevelActivity.start(activity, "cz003", true)
    }

    private fun showSuccessDialog(result: EnjoyCardPurchaseResult?) {
        EnjoyCardPurchaseSuccessDialog.newInstance(result)
            .showNow(parentFragmentManager, EnjoyCardPurchaseSuccessDialog.tag())
    }

    override fun createView(parentView: FrameLayout): View? {
        return View.inflate(context, R.layout.xx_enjoy_card_purchase_dialog, null)
    }

    override fun onResume() {
        super.onResume()
        // Retry the purchase after returning from the recharge page
        if (isBackFromCharge) {
            // Cleared before purchasing so later resumes do not buy again.
            isBackFromCharge = false
            doPurchase()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        headIconVisible(false)
        headBodyVisible(false)
        headGravity(Gravity.CENTER)
        dialog?.setCanceledOnTouchOutside(false)
        headTitle?.text = "购买畅享卡"
        cancelButton = view.findViewById(R.id.enjoycard_purchase_button_cancel)
        confirmButton = view.findViewById(R.id.enjoycard_purchase_button_confirm)
        balanceView = view.findViewById(R.id.enjoycard_purchase_balance_value)
        orderAmountView = view.findViewById(R.id.enjoycard_purchase_total_coin_amount)
        orderRmbAmountView = view.findViewById(R.id.enjoycard_purchase_total_rmb_amount)
        discountView = view.findViewById(R.id.enjoycard_purchase_discount_value)
        priceView = view.findViewById(R.id.enjoycard_purchase_price_coin_value)
        priceRmbView = view.findViewById(R.id.enjoycard_purchase_price_rmb_value)
        discountViewGroup = view.findViewById(R.id.enjoycard_purchase_discount_group)
        headIcon?.setOnClickListener {
            dismissAllowingStateLoss()
            EventTrackAgent.onClick(it)
        }
        cancelButton?.setOnClickListener {
            dismissAllowingStateLoss()
            EventTrackAgent.onClick(it)
        }
        // The safe cast yields null when the key is absent or holds another type, which bindData
        // then logs.
        confirmInfo = arguments?.get(BUNDLE_KEY_OF_CONFIRM_INFO) as? EnjoyCardPurchaseConfirm
        bindData(confirmInfo)
    }

    /**
     * Must be called on an instance that is not yet shown, because it assigns the arguments right
     * before show() so that onViewCreated can read them. A null or finishing activity only logs.
     * Both the observer and the view model are tied to the activity, since this fragment has no
     * view yet.
     */
    fun showAfterLoading(activity: FragmentActivity?, couponId: String?, giftType: Int) {
        if (activity == null || activity.isFinishing) {
            Logger.e(TAG, "[showAfterLoading] failed.", true)
            return
        }
        val dialog = LoadingDialog(activity)
        dialog.show()
        ViewModelProvider(activity)[EnjoyCardViewModel::class.java]
            .purchaseEnjoyCardConfirmInfo()
            .observe(activity) { result ->
                dialog.dismiss()
                // The sheet is shown only when the code is 0 and the data is the confirm type;
                // every other outcome shows a toast instead.
                val confirmInfo = result.data as? EnjoyCardPurchaseConfirm
                if (result.code == 0 && confirmInfo != null) {
                    confirmInfo.giftType = giftType
                    confirmInfo.couponId = couponId
                    arguments = createArguments(confirmInfo)
                    show(activity.supportFragmentManager, TAG)
                } else {
                    ReaderToast.makeTextWithMessage(
                        context,
                        result.msg ?: "网络异常，请稍后再试",
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }
    }

    companion object {
        private val TAG = "EnjoyCardPurchaseDialog"

        const val BUNDLE_KEY_OF_CONFIRM_INFO = "bundle_key_of_confirm_info"

        /**
         * The confirm info is stored under BUNDLE_KEY_OF_CONFIRM_INFO, which is the key
         * onViewCreated reads.
         */
        fun createArguments(confirmInfo: EnjoyCardPurchaseConfirm?): Bundle {
            return bundleOf(
                BUNDLE_KEY_OF_CONFIRM_INFO to confirmInfo
            )
        }

        fun newInstance(): EnjoyCardPurchaseDialog {
            return EnjoyCardPurchaseDialog()
        }
    }
}
