/*
 * Shows a bottom sheet with the purchase details for one book. The arguments set by newInstance
 * are read in initView into fields and views, along with the price, balance and total from
 * ChargeData. The confirm button either buys at once through the view model or, depending on
 * buyCode, opens the charge page. After charging, isBackFromCharge makes onResume try the purchase
 * once when the user returns. A successful purchase shows a toast, calls buySuccessCallback and
 * dismisses the sheet, while a failure only shows a toast and keeps the sheet open.
 */
package com.xx.reader.newuser.ui

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.lifecycle.ViewModelProvider
import com.qq.reader.component.logger.Logger
import com.qq.reader.statistics.EventTrackAgent
import com.qq.reader.statistics.StatisticsBinder
import com.qq.reader.statistics.data.DataSet
import com.qq.reader.view.ReaderToast
import com.xx.pay.activity.PayLevelActivity
import com.xx.reader.R
import com.xx.reader.common.ui.widget.AbstractBottomSheet
import com.xx.reader.common.ui.widget.LoadingDialog
import com.xx.reader.newuser.exclusivepage.XXNewUserExclusivePageViewModel
import com.xx.reader.newuser.exclusivepage.bean.ChargeData

/**
 * @description: 换购购买详情dialog
 */
class ExchangeBuyReadDialog : AbstractBottomSheet() {

    private var balance: TextView? = null

    private var bookName: String? = null

    private var bookPrice: TextView? = null

    private var cbid: String? = null

    private var chargeData: ChargeData? = null

    private var confirmButton: TextView? = null

    private var corner: TextView? = null

    private var pay: TextView? = null

    private var payType: String? = null

    private var price: String? = null

    private var subTitle: TextView? = null


    private var tvBookName: TextView? = null

    private var tvTitleLeading: TextView? = null

    private var titleGroup: LinearLayout? = null

    /**
     * Set just before the charge page opens and cleared in onResume after the retry, so a purchase
     * is attempted only on the first resume after charging, not on every resume.
     */
    private var isBackFromCharge = false

    /**
     * Invoked after a purchase returns code 0, before the sheet dismisses itself. It is not stored
     * in the arguments, so the host must set it on the instance it shows.
     */
    var buySuccessCallback : (() -> Unit)? = null

    /**
     * Created on first use with this dialog as the ViewModelStoreOwner, so it is scoped to the
     * dialog and not shared with the activity.
     */
    private val viewModel: XXNewUserExclusivePageViewModel by lazy {
        ViewModelProvider(this).get(XXNewUserExclusivePageViewModel::class.java)
    }

    override fun createView(parentView: FrameLayout): View? {
        return LayoutInflater.from(context)
            .inflate(R.layout.book_detail_exchange_buy_read_dialog, null)
    }

    /**
     * Shows a loading dialog, then observes the LiveData from buyBook with this fragment as
     * lifecycle owner. The loading dialog is dismissed whatever result code comes back.
     */
    private fun doBuyBook(cbid: String?, payType: String?, price: String?) {
        // Without a context neither the loading dialog nor a toast can be shown, so the call is
        // dropped.
        if (context == null) {
            return
        }

        val loadingDialog = LoadingDialog(requireContext())
        loadingDialog.show()
        viewModel.buyBook(cbid, payType, price).observe(this) {
            Logger.i(TAG, "[doBuyBook] result = ${it.msg}", true)
            loadingDialog.dismiss()
            if (it.code == 0) { // 购买成功
                // The success text comes from the BuyResult in data when it is present, otherwise
                // from a fixed fallback.
                ReaderToast.makeTextWithMessage(context,
                    (it.data as XXNewUserExclusivePageViewModel.BuyResult?)?.text ?: "购买成功",
                    Toast.LENGTH_SHORT).show()
                // 通知上层购书成功
                buySuccessCallback?.invoke()
                // 购书成功，销毁弹窗
                dismissAllowingStateLoss()

            } else { // 购买失败
                ReaderToast.makeTextWithMessage(context,
                    it.msg ?: "购买失败",
                    Toast.LENGTH_SHORT).show()
            }
        }
    }

    private fun goCharge() {
        // Must be set before the page starts, so that onResume knows to retry the purchase when
        // the user comes back.
        isBackFromCharge = true
        PayLevelActivity.start(activity, "cz003", true)
    }

    @SuppressLint("SetTextI18n")
    private fun initView() {
        // These keys are the same ones newInstance writes; any entry that is missing stays null.
        cbid = arguments?.getString(BUNDLE_EXCHANGE_READ_BUY_CBID)
        payType = arguments?.getString(BUNDLE_EXCHANGE_READ_BUY_PAY_TYPE)
        price = arguments?.getString(BUNDLE_EXCHANGE_READ_BUY_PRICE)
        bookName = arguments?.getString(BUNDLE_EXCHANGE_READ_BOOK_NAME)
        chargeData =
            arguments?.getSerializable(BUNDLE_EXCHANGE_READ_CHARGE_DATA) as? ChargeData
        headGravity(Gravity.CENTER)
        headBodyVisible(false)
        headDividerVisible(true)
        headIconVisible(true)
        headTitle?.text = "购买详情"
        headIcon?.setOnClickListener {
            dismissAllowingStateLoss()
            EventTrackAgent.onClick(it)
        }

        titleGroup = view?.findViewById(R.id.book_detail_exchange_free_read_dialog_book_name_layout)
        subTitle = view?.findViewById(R.id.book_detail_exchange_free_read_dialog_label2)
        tvBookName = view?.findViewById(R.id.book_detail_exchange_free_read_dialog_book_name)
        tvTitleLeading = view?.findViewById(R.id.book_detail_exchange_free_read_label1)

        tvBookName?.text = bookName
        subTitle?.text = "》${chargeData?.title}"
        // Posted so the widths are read after layout, when they hold measured values.
        subTitle?.post {
            val bookNameWidth = subTitle?.width ?: 0
            val leadingWidth = tvTitleLeading?.width ?: 0
            val titleGroupWidth = titleGroup?.width ?: 0
            // The room left for the book name is the group width minus the subtitle (held in
            // bookNameWidth) and the leading label. For example, group 300, subtitle 80 and
            // leading 40 give 180: a book name 220 wide is narrowed to 180, while one 150 wide is
            // left as is.
            val totalAvailableWidth = titleGroupWidth - bookNameWidth - leadingWidth
            val oriTvBookNameWidth = tvBookName?.width ?: 0
            if (totalAvailableWidth < oriTvBookNameWidth) {
                val layoutParams = tvBookName?.layoutParams
                if (layoutParams != null) {
                    layoutParams.width = totalAvailableWidth
                    tvBookName?.layoutParams = layoutParams
                }
            }
        }


        bookPrice = view?.findViewById(R.id.book_detail_exchange_free_read_price_value)
        bookPrice?.text = "${chargeData?.priceCoin}币"
        balance = view?.findViewById(R.id.book_detail_exchange_free_read_balance)
        balance?.text = "余额 ${chargeData?.balanceCoin}书币"
        confirmButton = view?.findViewById(R.id.book_detail_exchange_free_read_confirm)
        // buyCode 1 is labelled and tracked as a direct purchase; every other value, null
        // included, is labelled and tracked as a recharge.
        if (chargeData?.buyCode == 1) { // 可购买
            confirmButton?.text = "立即购买"
            StatisticsBinder.bindStatistical(confirmButton) { dataSet ->
                dataSet.put("dt", "button")
                dataSet.put("x2", "3")
                dataSet.put("did", "buy")
            }
        } else {
            confirmButton?.text = "充值并购买"
            StatisticsBinder.bindStatistical(confirmButton) { dataSet ->
                dataSet.put("dt", "button")
                dataSet.put("x2", "3")
                dataSet.put("did", "recharge")
            }
        }
        pay = view?.findViewById(R.id.book_detail_exchange_free_read_pay_amount)
        pay?.text = "合计${chargeData?.payCoin}书币"
        corner = view?.findViewById(R.id.book_detail_exchange_free_read_charge_hint)
        corner?.text = chargeData?.corner?.text
        // Only buyCode 1 buys at once. Code 2 and any other value, including a null chargeData, go
        // to the charge page, which matches the labels set above.
        confirmButton?.setOnClickListener {
            if (chargeData?.buyCode == 2) {
                // 去充值页
                goCharge()
            } else if (chargeData?.buyCode == 1){
                doBuyBook(cbid, payType, price)
            } else {
                goCharge()
            }
            EventTrackAgent.onClick(it)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        initView()
    }

    override fun onResume() {
        super.onResume()
        // onResume also runs when the dialog is first shown, so the flag keeps that first resume
        // from starting a purchase.
        if (isBackFromCharge) {
            Logger.i(TAG, "onResume back form charge page.", true)
            doBuyBook(cbid, payType, price)
            isBackFromCharge = false
        }
    }

    override fun collect(set: DataSet?) {
        // Tags the statistics collected for this dialog with its page id.
        set?.put("pdid","newuser_firstopen_buy_tanchuang")
    }
    companion object {
        const val TAG = "ExchangeBuyReadDialog"
        private const val BUNDLE_EXCHANGE_READ_BUY_CBID = "BUNDLE_EXCHANGE_READ_BUY_CBID"
        private const val BUNDLE_EXCHANGE_READ_BUY_PAY_TYPE = "BUNDLE_EXCHANGE_READ_BUY_PAY_TYPE"
        private const val BUNDLE_EXCHANGE_READ_BUY_PRICE = "BUNDLE_EXCHANGE_READ_BUY_PRICE"
        private const val BUNDLE_EXCHANGE_READ_CHARGE_DATA = "BUNDLE_EXCHANGE_READ_CHARGE_DATA"
        private const val BUNDLE_EXCHANGE_READ_BOOK_NAME = "BUNDLE_EXCHANGE_READ_BOOK_NAME"

        /**
         * Packs the purchase arguments into a bundle under the keys that initView reads back.
         */
        fun newInstance(
            chargeData: ChargeData,
            cbid: String,
            bookName: String?,
            payType: String,
            price: String
        ): ExchangeBuyReadDialog {
            val bundle = Bundle()
            try {
                bundle.putString(getCbidKey(), cbid)
                bundle.putString(getPayTypeKey(), payType)
                bundle.putString(getBookNameKey(), bookName)
                bundle.putString(getPriceKey(), price)
                bundle.putSerializable(getChargeDataKey(), chargeData)
            } catch (e: Exception) {
                Logger.e(TAG, "Exception : ${e.message}", true)
            }
            val fragment = ExchangeBuyReadDialog()
            fragment.arguments = bundle
            return fragment
        }

        /**
         * These getters expose the private key constants, so other code can read or write the same
         * argument entries.
         */
        fun getCbidKey(): String {
            return BUNDLE_EXCHANGE_READ_BUY_CBID
        }

        fun getPayTypeKey(): String {
            return BUNDLE_EXCHANGE_READ_BUY_PAY_TYPE
        }

        fun getPriceKey(): String {
            return BUNDLE_EXCHANGE_READ_BUY_PRICE
        }

        fun getChargeDataKey(): String {
            return BUNDLE_EXCHANGE_READ_CHARGE_DATA
        }

        fun getBookNameKey(): String {
            return BUNDLE_EXCHANGE_READ_BOOK_NAME
        }
    }
}
