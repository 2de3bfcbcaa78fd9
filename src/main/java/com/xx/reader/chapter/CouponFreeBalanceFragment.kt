/*
 * Bottom sheet that shows a book's free balance, coupon notes and recent chapters. onCreateView
 * inflates the layout, wires the buttons and the list adapter, and shows a loading view.
 * onViewCreated sizes the sheet by source page, gives the material sheet container its background,
 * and then fetches the balance for mCbid. On success it fills the adapter and swaps the loading
 * view for the content. mSource, mCbid and mDeduct are read in onViewCreated, so they must be set
 * before the view is created.
 */
package com.xx.reader.chapter

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.lottie.LottieAnimationView
import com.qq.reader.common.utils.LottieUtil
import com.qq.reader.component.logger.Logger
import com.qq.reader.statistics.EventTrackAgent
import com.xx.reader.R
import com.xx.reader.api.bean.CouponFreeBalanceModel
import com.xx.reader.api.listener.CommonCallback
import com.xx.reader.bookreader.ContentServiceImpl
import com.xx.reader.chapter.adapter.CouponFreeBalanceAdapter
import com.ixlefen.baseutil.YWCommonUtil
import com.ixlefen.baseutil.YWDeviceUtil
import com.ixlefen.baseutil.YWResUtil

class CouponFreeBalanceFragment : BaseReaderPageBottomSheetDialog(){

    companion object{
        private const val TAG = "CouponFreeBalanceFragment"

        //来源页面：买章页面、批量下载页面
        const val FROM_BUY_PAGE = 1
        const val FROM_BATCH_DOWNLOAD_PAGE = 2
    }

    var mSource: Int? = null //来源页面，见 FROM_BUY_PAGE / FROM_BATCH_DOWNLOAD_PAGE
    var mCbid: String? = null
    /**
     * Handed to the adapter as the deductible amount once the balance arrives.
     */
    var mDeduct: Int? = null

    private var rootView: View? = null

    private var rlLoading: RelativeLayout? = null
    private var progressBar: LottieAnimationView? = null
    private var flCoupon:FrameLayout?=null

    private var couponRv: RecyclerView? = null
    private var closeCoupon: ImageView? = null
    private var couponConfirmTv: TextView? = null

    private var couponFreeBalanceAdapter: CouponFreeBalanceAdapter? = null

    private fun initView(contentView: View?) {
        flCoupon = contentView?.findViewById(R.id.fl_coupon)
        rlLoading = contentView?.findViewById(R.id.rl_loading)
        progressBar = contentView?.findViewById(R.id.default_progress)
        // The loading view stays visible from inflation until the fetch succeeds.
        LottieUtil.applyLoadingAnimation(context, progressBar)
        rlLoading?.visibility = View.VISIBLE
        closeCoupon = contentView?.findViewById(R.id.close_coupon)
        // Close and confirm both only dismiss. Neither sets the base class flag, so the base
        // menu-dismiss listener still fires.
        closeCoupon?.setOnClickListener {
            dismiss()

            EventTrackAgent.onClick(it)
        }
        couponConfirmTv = contentView?.findViewById(R.id.tv_coupon_confirm)
        couponConfirmTv?.setOnClickListener {
            dismiss()

            EventTrackAgent.onClick(it)
        }
        couponRv = contentView?.findViewById(R.id.coupon_rv)

        // Without an attached context no adapter is made, and the later adapter calls do nothing
        // because of the safe calls.
        context?.let {
            couponFreeBalanceAdapter = CouponFreeBalanceAdapter(it)
            couponRv?.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
            couponRv?.adapter = couponFreeBalanceAdapter
        }

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = inflater.inflate(R.layout.coupon_free_balance, container, false)
        initView(rootView)

        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Any source other than FROM_BATCH_DOWNLOAD_PAGE, null included, gives a fixed 400dp
        // sheet. Batch download takes the screen height minus 48dp; for example, a 2000px screen
        // at density 3 gives 2000 - 144 = 1856px.
        if (mSource == null || mSource != FROM_BATCH_DOWNLOAD_PAGE) {
            val lp = rootView?.layoutParams as FrameLayout.LayoutParams
            lp.height =  YWCommonUtil.dpToPx(400f)
            rootView?.layoutParams = lp
        }else{
            val lp = rootView?.layoutParams as FrameLayout.LayoutParams
            lp.height = (YWDeviceUtil.getScreenHeight() - YWCommonUtil.dpToPx(48f))
            rootView?.layoutParams = lp
        }
        val dialog = dialog
        // design_bottom_sheet is the material library's sheet container, so the background goes on
        // the sheet itself rather than on rootView.
        val bottomSheet = dialog?.findViewById<View>(R.id.design_bottom_sheet)
        val drawable = YWResUtil.getDrawable2(context, R.drawable.para_list_bg)
        bottomSheet?.background = drawable

        // With no book id nothing is fetched and the loading view stays.
        val cbid = mCbid ?: return

        ContentServiceImpl.fetchCouponFreeBalance(cbid,object: CommonCallback<CouponFreeBalanceModel> {
            override fun onSuccess(data: CouponFreeBalanceModel?) {
                couponFreeBalanceAdapter?.setHeaderText(data?.freeBalanceDesc)
                couponFreeBalanceAdapter?.setFooterText(data?.couponAndFreeCheckDesc)
                couponFreeBalanceAdapter?.setSubtitleText(data?.recentChapterDesc)
                couponFreeBalanceAdapter?.setBalance(data?.freeBalance)
                couponFreeBalanceAdapter?.setDeductible(mDeduct)
                couponFreeBalanceAdapter?.setChapters(data?.recentChapters)
                // The adapter setters run directly in the callback. Only the refresh and the swap
                // from loading to content are posted to the UI thread.
                activity?.runOnUiThread {
                    couponFreeBalanceAdapter?.notifyDataSetChanged()
                    rlLoading?.visibility = View.GONE
                    flCoupon?.visibility = View.VISIBLE
                }
            }

            // Failure is only logged, and the views are left as they were.
            override fun onFailed(code: Int, reason: String) {
                Logger.e(TAG,"getCouponFreeBalance:$reason")
            }

        })
    }
}
