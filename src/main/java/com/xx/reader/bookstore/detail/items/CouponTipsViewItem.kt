/*
 * Shows the book's coupon-usage text and lets the reader redeem a coupon for this book. bindItem
 * saves the activity and text view, fills in the text and wires a click that opens the coupon
 * picker. A picked coupon goes to a confirmation dialog. Confirming sends an exchange request for
 * the book, and its callback reports the outcome through toasts, the view model and the bookshelf
 * tag. The activity must be saved by bindItem before any of this, because the picker and dialog
 * both read it.
 */
package com.xx.reader.bookstore.detail.items

import android.text.TextUtils
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.qq.reader.common.stat.spider.AppStaticButtonStat
import com.qq.reader.component.logger.Logger
import com.qq.reader.pageframe.BaseCommonViewBindItem
import com.qq.reader.pageframe.CommonViewHolder
import com.qq.reader.statistics.EventTrackAgent
import com.qq.reader.statistics.StatisticsBinder
import com.qq.reader.view.ReaderToast
import com.xx.reader.R
import com.xx.reader.api.bean.CouponExchangeResult
import com.xx.reader.api.bean.CouponListModel
import com.xx.reader.api.bean.NetResult
import com.xx.reader.api.listener.CommonCallback
import com.xx.reader.api.listener.OnDataPickedListener
import com.xx.reader.bookreader.ContentServiceImpl
import com.xx.reader.bookshelf.api.IBookshelfApi
import com.xx.reader.bookstore.detail.BookDetailViewModel
import com.xx.reader.bookstore.detail.data.BookDetailData
import com.xx.reader.common.ui.widget.CommonDialog
import com.ixlefen.component.router.YWRouter
import org.json.JSONObject

class CouponTipsViewItem(bookDetailData: BookDetailData, val viewModel: BookDetailViewModel?) :
    BaseCommonViewBindItem<BookDetailData>(bookDetailData) {
    val bookDetail = bookDetailData
    /**
     * Stays null until bindItem runs. Every later use goes through a null check or safe call, so
     * an unbound item shows nothing.
     */
    private var activity: FragmentActivity? = null
    private var tipsView: TextView? = null
    private val logTag = "CouponTipsViewItem"
    override fun getLayoutId(): Int {
        return R.layout.book_detail_coupon_tips_item
    }

    override fun isEnabled(): Boolean {
        return true
    }

    /**
     * Saves the activity and text view in fields so the click handlers can reach them after
     * binding returns.
     */
    override fun bindItem(holder: CommonViewHolder, activity: FragmentActivity): Boolean {
        this.activity = activity
        val tipsTxt = holder.getView(R.id.book_detail_coupon_tips_text) as TextView
        tipsView = tipsTxt
        bindViews()

        // The click statistic carries the book id under "bid". A null cbid is put into the JSON as
        // it stands.
        val jsonObject = JSONObject()
        jsonObject.put("bid", bookDetail.cbid)
        StatisticsBinder.bindStatistical(
            tipsTxt,
            AppStaticButtonStat("changdulist", jsonObject.toString())
        )
        return true
    }

    private fun bindViews() {
        // couponUseCountDesc is passed through toString(), so the view is given whatever string
        // that produces, even when the description is missing.
        tipsView?.text = bookDetail.couponUseCountDesc.toString()
        tipsView?.setOnClickListener {
            showCouponPicker()
            EventTrackAgent.onClick(it)
        }
    }

    private fun showCouponPicker() {
        // A null cbid is sent as an empty string. The remaining fixed arguments are passed as they
        // stand. The picked coupon, or null, is handed straight to showConfirmDialog.
        ContentServiceImpl.showCouponPicker(activity?.getSupportFragmentManager(),
                bookDetail.cbid ?: "",
                emptyList(),
                null,
                0,
                1,
                1,
                object : OnDataPickedListener<CouponListModel.CouponModel> {
                    override fun onDataPicked(data: CouponListModel.CouponModel?) {
                        showConfirmDialog(data)
                    }
                })
    }

    private fun showConfirmDialog(data: CouponListModel.CouponModel?) {
        // Only a coupon whose type equals 1 reaches the dialog. A null coupon, a missing activity
        // or any other type falls through to the error log.
        if (activity != null && data != null && data.type == 1) {
            CommonDialog.Builder(activity!!)
                    .setContent(data.useDesc ?: "")
                    .setMainTitle("使用畅读券")
                    .setNegativeButtonWithDismiss("再想想", null, true)
                    .setPositiveButtonWithDismiss("确认使用", { v ->
                        ContentServiceImpl.exchangeCoupon(bookDetail.cbid,
                                data.id, 1,
                                object : CommonCallback<NetResult<CouponExchangeResult>> {
                                    override fun onSuccess(result: NetResult<CouponExchangeResult>?) {
                                        Logger.i(logTag,
                                                "[confirmFullFreeDiscount]  data code = ${result?.code}",
                                                true)
                                        // Posted on every success callback, whatever the result
                                        // code, before the result is checked.
                                        viewModel?.getErrorState()?.postValue(true)
                                        // Toasts run through runOnUiThread, so they reach the main
                                        // thread whichever thread delivers the callback.
                                        activity?.runOnUiThread {
                                            // Counts as redeemed only when the code is 0 and
                                            // freeDesc is non-empty. For example, code 0 with an
                                            // empty freeDesc falls through to the message toast
                                            // below.
                                            if (result != null && result.code == 0 && !TextUtils.isEmpty(result.data?.freeDesc)) {
                                                ReaderToast.makeText(activity, result.data?.desc.toString(), 0).show()
                                                bookDetail.let {
                                                    // Tags the book on the shelf with its free-period
                                                    // end time, or 0L when that time is missing.
                                                    YWRouter.getProvider(IBookshelfApi::class.java)?.setBookTag(it.cbid, result.data?.limitFreeEndTime ?: 0L)
                                                }
                                                return@runOnUiThread
                                            }
                                            // Covers a null result, a non-zero code and an empty
                                            // freeDesc. A null msg is shown as its toString text.
                                            ReaderToast.makeText(activity, result?.msg.toString(), 0).show()
                                        }
                                    }

                                    override fun onFailed(code: Int, msg: String) {
                                        Logger.e(logTag,
                                                "[confirmFullFreeDiscount]  data code = ${code} msg = $msg",
                                                true)
                                        activity?.runOnUiThread {
                                            if(!TextUtils.isEmpty(msg)) {
                                                // An empty or null failure message is logged but
                                                // produces no toast.
                                                ReaderToast.makeText(activity, msg, 0).show()
                                            }
                                        }
                                    }
                                })
                        // Recorded as soon as the request is sent, without waiting for its result.
                        EventTrackAgent.onClick(v)
                    }, true).build().show()

        } else {
            Logger.e(logTag,
                    "[confirmFullFreeDiscount] not a full free coupon.",
                    true)
        }
    }
}
