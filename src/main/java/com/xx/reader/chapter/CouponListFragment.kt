/*
 * Shows a bottom sheet that lists a book's available and unavailable coupons, lets the user pick
 * one and hands the pick to an OnDataPickedListener when the confirm button is tapped. newInstance
 * packs the book id, chapter ids, cost, focused coupon id, source and type into arguments.
 * onViewCreated reads them, wires the views in initView, and then queryListData observes the view
 * model's result and routes it to the list, empty or error state. The chosen coupon lives in
 * mSelectedCoupon, which refreshSelectStatus updates both from item clicks and from the initial
 * focus step. Type and source decide which statistics labels the page and the confirm button
 * report.
 */
package com.xx.reader.chapter

import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.lottie.LottieAnimationView
import com.qq.reader.common.stat.spider.AppStaticButtonStat
import com.qq.reader.common.utils.LottieUtil
import com.qq.reader.component.logger.Logger
import com.qq.reader.statistics.EventTrackAgent
import com.qq.reader.statistics.StatisticsBinder
import com.qq.reader.statistics.data.DataSet
import com.qq.reader.statistics.data.IStatistical
import com.xx.reader.R
import com.xx.reader.api.bean.CouponListModel
import com.xx.reader.api.listener.IOnItemClickListener
import com.xx.reader.api.listener.OnDataPickedListener
import com.xx.reader.chapter.adapter.CouponListAdapter
import com.ixlefen.baseutil.YWCollectionUtil
import com.ixlefen.baseutil.YWCommonUtil
import com.ixlefen.baseutil.YWDeviceUtil
import com.ixlefen.baseutil.YWResUtil
import com.ixlefen.baseutil.adjustColorAlpha
import org.json.JSONException
import org.json.JSONObject

/**
 * Bottom-sheet list of coupons for one book. Arguments are read in onViewCreated, which then
 * calls initView.
 */
class CouponListFragment : BaseReaderPageBottomSheetDialog(), IStatistical {

        companion object {
            private const val TAG = "CouponListFragment"
            /**
             * Values for the type argument. The full-free type changes the title, preselects the
             * first available coupon and switches the statistics labels.
             */
            private const val TYPE_DISCOUNT_COUPON = 0
            private const val TYPE_FULL_FREE_COUPON = 1
            /**
             * Argument keys shared by newInstance and onViewCreated; both sides must use the same
             * key for a value to survive.
             */
            private const val BUNDLE_KEY_CBID = "bundle_key_cbid"
            private const val BUNDLE_KEY_CCIDS = "bundle_key_ccids"
            private const val BUNDLE_KEY_COST = "bundle_key_cost"
            private const val BUNDLE_KEY_FOCUSED_COUPONID = "bundle_key_focused_coupon_id"
            private const val BUNDLE_KEY_SOURCE = "bundle_key_source"
            private const val BUNDLE_KEY_TYPE = "bundle_key_type"

            /**
             * A null ccids list is stored as a null array, so onViewCreated later reads null and
             * the query receives a null list.
             */
            fun newInstance(
                cbid: String?,
                ccids: List<Long>?,
                cost: Int,
                focusedCouponId: String?,
                source: Int,
                type: Int
            ): CouponListFragment {
                val fragment = CouponListFragment()
                val args = Bundle()
                args.putString(BUNDLE_KEY_CBID, cbid)
                args.putLongArray(BUNDLE_KEY_CCIDS, ccids?.toLongArray())
                args.putInt(BUNDLE_KEY_COST, cost)
                args.putString(BUNDLE_KEY_FOCUSED_COUPONID, focusedCouponId)
                args.putInt(BUNDLE_KEY_SOURCE, source)
                args.putInt(BUNDLE_KEY_TYPE, type)
                fragment.arguments = args
                return fragment
            }
        }

        private var rootView: View? = null
        private var couponRv: RecyclerView? = null
        private var mCbid: String? = null
        private var mCcids: LongArray? = null
        private var couponId: String? = null
        /**
         * Read with getInt, so a missing cost arrives as 0 rather than null whenever arguments
         * exist.
         */
        private var cost: Int? = null
        private var errorView: View? = null
        private var rlEmptyPage: RelativeLayout? = null
        private var titleView: TextView? = null
        private var rlLoading: RelativeLayout? = null
        private var progressBar: LottieAnimationView? = null
        /**
         * Created in onViewCreated before the book-id check, so it exists even when no query runs.
         */
        private var couponListViewModel: CouponListViewModel? = null
        private var couponListAdapter: CouponListAdapter? = null
        private var closeCoupon: ImageView? = null
        private var tvEmpty: TextView? = null
        private var tvCouponSelected: TextView? = null
        private var tvCouponConfirm: TextView? = null
        /**
         * The coupon currently shown as chosen; it is sent to the listener on confirm and used in
         * the confirm button's statistics.
         */
        private var mSelectedCoupon: CouponListModel.CouponModel? = null
        /**
         * 1 marks the pay-preview entry and 2 the batch-download entry in the statistics branches;
         * other values fall to the detail label.
         */
        private var mSource: Int? = null
        private var onDataPickedListener: OnDataPickedListener<CouponListModel.CouponModel>? = null
        /**
         * Stays the discount type until onViewCreated reads the argument.
         */
        private var type = TYPE_DISCOUNT_COUPON

        /**
         * Android's JSONObject drops a key whose value is null, so a null bid yields an empty
         * object string. The catch only logs, and the partial object is still returned.
         */
        private fun buildX5JsonforBatch(bid: String?): String {
            val x5Json = JSONObject()
            try {
                x5Json.put("bid", bid)
            } catch (e: JSONException) {
                Logger.w(TAG, "buildX5Json failed.")
            }
            return x5Json.toString()
        }

        /**
         * Same shape as the batch builder plus couponid, which is left out when no coupon is
         * selected.
         */
        private fun buildX5JsonforBatchConfirm(
            bid: String?,
            couponid: String?
        ): String {
            val x5Json = JSONObject()
            try {
                x5Json.put("bid", bid)
                x5Json.put("couponid", couponid)
            } catch (e: JSONException) {
                Logger.w(TAG, "buildX5Json failed.")
            }
            return x5Json.toString()
        }

        /**
         * ccid is boxed to Long, so a null first chapter id likewise leaves the key out.
         */
        private fun buildX5JsonforPay(
            bid: String?,
            ccid: Long?
        ): String {
            val x5Json = JSONObject()
            try {
                x5Json.put("bid", bid)
                x5Json.put("ccid", ccid)
            } catch (e: JSONException) {
                Logger.w(TAG, "buildX5Json failed.")
            }
            return x5Json.toString()
        }

        private fun buildX5JsonforPayConfirm(
            bid: String?,
            ccid: Long?,
            couponid: String?
        ): String {
            val x5Json = JSONObject()
            try {
                x5Json.put("bid", bid)
                x5Json.put("ccid", ccid)
                x5Json.put("couponid", couponid)
            } catch (e: JSONException) {
                Logger.w(TAG, "buildX5Json failed.")
            }
            return x5Json.toString()
        }

        /**
         * Marks every coupon whose id equals the focused id as selected and returns the index of
         * the last such match. With no match or a null list it returns 0, and
         * refreshSelectStatus(null) shows the zero-selected text. Example: a focused id found only
         * at position 2 returns 2, which the caller turns into scroll target 3.
         */
        private fun focusCoupon(list: List<CouponListModel.CouponModel>?): Int {
            var couponModel: CouponListModel.CouponModel? = null
            var focusIndex = 0
            if (list != null) {
                for ((index, couponModel1) in list.withIndex()) {
                    if (couponModel1.id == couponId) {
                        couponModel1.selected = true
                        couponModel = couponModel1
                        focusIndex = index
                    }
                }
            }
            refreshSelectStatus(couponModel)
            return focusIndex
        }

        /**
         * Runs after arguments are read, so type and mSource decide which statistics block is
         * bound to the confirm button. When the type is not full-free and the source is neither 1
         * nor 2, nothing is bound here and only refreshSelectStatus binds one.
         */
        private fun initView(view: View?) {
            val context = context ?: return
            rlLoading = view?.findViewById(R.id.rl_loading)
            progressBar = view?.findViewById(R.id.default_progress)
            LottieUtil.applyLoadingAnimation(context, progressBar)
            closeCoupon = view?.findViewById(R.id.close_coupon)
            closeCoupon?.setOnClickListener { v ->
                dismiss()
                EventTrackAgent.onClick(v)
            }
            couponRv = view?.findViewById(R.id.coupon_list_view)
            errorView = view?.findViewById(R.id.ll_error_page)
            rlEmptyPage = view?.findViewById(R.id.rl_empty_page)
            titleView = view?.findViewById(R.id.title)
            tvEmpty = view?.findViewById(R.id.tv_empty)
            tvCouponSelected = view?.findViewById(R.id.tv_coupon_selected)
            tvCouponConfirm = view?.findViewById(R.id.tv_coupon_confirm)
            // Confirm passes the current selection, possibly null, to the listener and then
            // dismisses allowing state loss, so a tap after state is saved does not throw.
            tvCouponConfirm?.setOnClickListener { v ->
                onDataPickedListener?.onDataPicked(this@CouponListFragment.mSelectedCoupon)
                dismissAllowingStateLoss()
                EventTrackAgent.onClick(v)
            }
            // The full-free type is checked before the source, so it wins even when the source is
            // 1 or 2; its source label is only paypreview or detail.
            if (type == TYPE_FULL_FREE_COUPON) {
                StatisticsBinder.bindStatistical(tvCouponConfirm) { dataSet ->
                    dataSet?.put("dt", "button")
                    dataSet?.put("did", "check")
                    dataSet?.put("x2", "3")
                    val json = JSONObject()
                    json.put("bid", mCbid)
                    // Only the first chapter id is reported; getOrNull gives null for a null or
                    // empty array.
                    json.put(
                        "ccid",
                        YWCollectionUtil.getOrNull(mCcids?.toList(), 0)
                    )
                    json.put("couponid", mSelectedCoupon?.id)
                    json.put("source", if (mSource == 1) "paypreview" else "detail")
                    dataSet?.put("x5", json.toString())
                }
            } else if (mSource == 1) {
                StatisticsBinder.bindStatistical(tvCouponConfirm) { dataSet ->
                    dataSet?.put("dt", "button")
                    dataSet?.put("did", "check")
                    dataSet?.put("x2", "3")
                    dataSet?.put(
                        "x5",
                        buildX5JsonforPayConfirm(
                            mCbid,
                            YWCollectionUtil.getOrNull(mCcids?.toList(), 0),
                            mSelectedCoupon?.id
                        )
                    )
                }
            } else if (mSource == 2) {
                StatisticsBinder.bindStatistical(tvCouponConfirm) { dataSet ->
                    dataSet?.put("dt", "button")
                    dataSet?.put("did", "check")
                    dataSet?.put("x2", "3")
                    dataSet?.put(
                        "x5",
                        buildX5JsonforBatchConfirm(mCbid, mSelectedCoupon?.id)
                    )
                }
            }
            // The adapter receives only the first chapter id. Item clicks route into
            // refreshSelectStatus, which updates the summary text and mSelectedCoupon.
            couponListAdapter = CouponListAdapter(requireContext(), mCbid, mCcids?.firstOrNull()).apply {
                setItemClickListener(object :
                    IOnItemClickListener<CouponListModel.CouponModel> {
                    override fun onItemClick(model: CouponListModel.CouponModel?) {
                        refreshSelectStatus(model)
                    }
                })
            }
            couponRv?.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
            couponRv?.adapter = couponListAdapter
        }

        /**
         * Shows the loading state, then observes the view model's LiveData with the fragment as
         * lifecycle owner. Code 0 with data fills the list, code 0 with null data shows the empty
         * page, and any other code shows the error page.
         */
        private fun queryListData() {
            showLoading()
            // mCbid is non-null here because onViewCreated returns before calling this when it is
            // null; a missing cost is sent as 0.
            val queryCouponList = couponListViewModel?.queryCouponList(
                mCbid!!,
                cost ?: 0,
                mCcids?.toList(),
                type
            )
            queryCouponList?.observe(
                this,
                Observer { it ->
                    Logger.i(TAG, "[queryListData] it.code = " + it.code + " ", true)
                    if (it.code == 0) {
                        if (it.data != null) {
                            val data = it.data as CouponListModel
                            setupRecyclerView(data.availableList, data.unavailableList)
                        } else {
                            showEmptyView()
                        }
                    } else {
                        showErrorView()
                    }
                }
            )
        }

        /**
         * Chooses the empty or list state, hands both lists to the adapter and applies focus, then
         * defers the scroll by 100 ms after notifyDataSetChanged.
         */
        private fun setupRecyclerView(
            availableCouponList: List<CouponListModel.CouponModel>?,
            unavailableCouponList: List<CouponListModel.CouponModel>?
        ) {
            var index = 0
            if (YWCollectionUtil.isEmpty(availableCouponList) &&
                YWCollectionUtil.isEmpty(
                    unavailableCouponList
                )
            ) {
                // Both lists are null or empty: the empty page is shown and its text is dimmed to
                // 48% alpha of the medium neutral color. The adapter still receives the lists
                // below.
                Logger.i(TAG, "setupRecyclerView empty view.", true)
                showEmptyView()
                tvEmpty?.setTextColor(
                    YWResUtil.getColor(
                        context,
                        R.color.neutral_content_medium
                    ).adjustColorAlpha(0.48f)
                )
            } else {
                Logger.i(TAG, "setupRecyclerView not empty view.", true)
                showListView()
            }
            couponListAdapter?.setAvailableCoupons(availableCouponList)
            couponListAdapter?.setUnavailableCoupons(unavailableCouponList)
            // The scroll target is one past the focused index: a focus at 0 or no match gives 1,
            // and a focus at 4 gives 5.
            index = focusCoupon(availableCouponList) + 1
            // For full-free coupons any focused choice is cleared and the first available coupon
            // is selected instead, with target 1. With no available coupons the focused result
            // stays.
            if (type == TYPE_FULL_FREE_COUPON) {
                if (YWCollectionUtil.isNotEmpty(availableCouponList)) {
                    availableCouponList?.forEach { it.selected = false }
                    val couponModel = YWCollectionUtil.getOrNull(availableCouponList, 0)
                    couponModel?.selected = true
                    index = 1
                    refreshSelectStatus(couponModel)
                }
            }
            couponListAdapter?.notifyDataSetChanged()
            couponRv?.postDelayed(Runnable {
                // Scrolls only when the target lies inside the adapter's item count, so a target
                // past the end is skipped.
                if (index > 0 && index < (couponListAdapter?.itemCount ?: 0)) {
                    couponRv?.scrollToPosition(index)
                }
            }, 100)
        }

        /**
         * Each of the four show methods leaves exactly one of list, loading, empty page and error
         * page visible.
         */
        private fun showEmptyView() {
            couponRv?.visibility = View.GONE
            rlLoading?.visibility = View.GONE
            rlEmptyPage?.visibility = View.VISIBLE
            errorView?.visibility = View.GONE
        }

        private fun showErrorView() {
            couponRv?.visibility = View.GONE
            rlLoading?.visibility = View.GONE
            rlEmptyPage?.visibility = View.GONE
            errorView?.visibility = View.VISIBLE
        }

        private fun showListView() {
            couponRv?.visibility = View.VISIBLE
            rlLoading?.visibility = View.GONE
            rlEmptyPage?.visibility = View.GONE
            errorView?.visibility = View.GONE
        }

        private fun showLoading() {
            couponRv?.visibility = View.GONE
            rlLoading?.visibility = View.VISIBLE
            rlEmptyPage?.visibility = View.GONE
            errorView?.visibility = View.GONE
        }

        /**
         * Page-level statistics. The full-free type takes precedence, then source 1 and source 2
         * each set their own pdid and x5. Any other source with the discount type adds nothing.
         */
        override fun collect(dataSet: DataSet?) {
            if (type == TYPE_FULL_FREE_COUPON) {
                dataSet?.put("pdid", "changduI_Iist")
                dataSet?.put("x2", "0")
            } else if (mSource == 1) {
                dataSet?.put("pdid", "pay_preview_page_couponlist")
                dataSet?.put("x2", "0")
                dataSet?.put(
                    "x5",
                    buildX5JsonforPay(
                        mCbid,
                        YWCollectionUtil.getOrNull(mCcids?.toList(), 0)
                    )
                )
            } else if (mSource == 2) {
                dataSet?.put("pdid", "batch_download_page_couponlist")
                dataSet?.put("x2", "0")
                dataSet?.put("x5", buildX5JsonforBatch(mCbid))
            }
        }

        override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
        ): View? {
            // The inflated root is kept so onViewCreated can pass it to initView and resize it.
            rootView = inflater.inflate(R.layout.coupon_list, container, false)
            return rootView
        }

        /**
         * Arguments must be read before initView, because initView branches on type and mSource.
         */
        override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
            super.onViewCreated(view, savedInstanceState)
            mCbid = arguments?.getString(BUNDLE_KEY_CBID)
            mCcids = arguments?.getLongArray(BUNDLE_KEY_CCIDS)
            couponId = arguments?.getString(BUNDLE_KEY_FOCUSED_COUPONID)
            cost = arguments?.getInt(BUNDLE_KEY_COST)
            mSource = arguments?.getInt(BUNDLE_KEY_SOURCE)
            type = arguments?.getInt(BUNDLE_KEY_TYPE) ?: TYPE_DISCOUNT_COUPON
            initView(rootView)
            // The sheet height is the screen height minus 48 dp. For example, a 2000 px screen at
            // density 3 gives 2000 − 144 = 1856 px.
            val layoutParams = rootView?.layoutParams as FrameLayout.LayoutParams
            layoutParams.height = YWDeviceUtil.getScreenHeight() - YWCommonUtil.dpToPx(48f)
            rootView?.layoutParams = layoutParams
            // design_bottom_sheet is the Material bottom sheet container inside the dialog; its
            // background is replaced with the list drawable.
            val bottomSheet = dialog?.findViewById<View>(R.id.design_bottom_sheet)
            val background = YWResUtil.getDrawable2(context, R.drawable.para_list_bg)
            bottomSheet?.background = background
            couponListViewModel =
                ViewModelProvider(this).get(CouponListViewModel::class.java)
            // Without a book id the title stays unset and no query runs, leaving the views as
            // inflated.
            if (mCbid == null) {
                return
            }
            Logger.i(TAG, "mCbid = $mCbid cost = $cost", true)
            if (type == TYPE_FULL_FREE_COUPON) {
                titleView?.text = "畅读券"
            } else {
                titleView?.text = "优惠券"
            }
            queryListData()
        }

        /**
         * Updates the summary line, stores the coupon as the current selection and binds the
         * confirm button statistics again with it. A null coupon gives the zero-selected text and
         * no couponid key in the JSON.
         */
        fun refreshSelectStatus(couponModel: CouponListModel.CouponModel?) {
            if (couponModel != null) {
                val typeStr = if (couponModel.type == 1) "可畅读"+couponModel.period+CouponListModel.CouponModel.getPeriodTimeUnit(couponModel.periodTimeType) else "可减 ${couponModel.discount} 币"
                val couponDetailStr = SpannableStringBuilder()
                couponDetailStr.append("已选1张，$typeStr")
                // The color span starts after the fixed prefix. For type 1, the prefix plus 可畅读 is
                // 8 characters, so the period and unit are colored. For other types, 7 characters
                // cover the prefix plus 可减, so coloring starts at the space before the discount.
                val couponDetailStart = if (couponModel.type == 1) 8 else 7
                couponDetailStr.setSpan(
                    ForegroundColorSpan(
                        YWResUtil.getColor(
                            context,
                            R.color.upsell_content
                        )
                    ), couponDetailStart, couponDetailStr.length, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
                tvCouponSelected?.text = couponDetailStr
            } else {
                tvCouponSelected?.text = "已选0张"
            }
            mSelectedCoupon = couponModel
            val json = JSONObject()
            json.put("bid", mCbid)
            json.put(
                "ccid",
                YWCollectionUtil.getOrNull(mCcids?.toList(), 0)
            )
            json.put("couponid", mSelectedCoupon?.id)
            // Unlike the full-free block in initView, this label also marks source 2 as
            // batdownload.
            json.put("source",
                if (mSource == 1) {
                    "paypreview"
                } else if (mSource == 2) {
                    "batdownload"
                } else {
                    "detail"
                }
            )
            StatisticsBinder.bindStatistical(
                tvCouponConfirm, AppStaticButtonStat(
                    "check",
                    json.toString()
                )
            )
        }

        /**
         * Must be set before confirm is tapped; otherwise the pick is dropped while the sheet
         * still dismisses.
         */
        fun setOnDataPickedListener(onDataPickedListener: OnDataPickedListener<CouponListModel.CouponModel>?) {
            this.onDataPickedListener = onDataPickedListener
        }

    }
