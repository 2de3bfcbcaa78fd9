/*
 * Drives a paged card-offer screen on the page-frame base: launch resets the page index and
 * requests data, onDataInit stores the card bean and requests again, and each add-more callback
 * merges the list, updates the buy area and advances the page index. Every load bundle carries the
 * page index, and a VIP bean adds a page size of 12 and stops load-more after the first page.
 * Buying goes through an agreement check, then a purchase dialog, then a success path that
 * refreshes and shows a result dialog; a LiveDataBus event can also start that success path. A
 * one-time red-packet animation, posted on mHandler, flies toward the buy view and then reveals
 * the discount view.
 */
package com.xx.reader.main.enjoycard

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import androidx.annotation.StringRes
import com.qq.reader.common.qurl.URLCenter
import com.qq.reader.common.stat.spider.AppStaticButtonStat
import com.qq.reader.common.stat.spider.AppStaticPageStat
import com.qq.reader.component.logger.Logger
import com.qq.reader.pageframe.BasePageFrameFragment
import com.qq.reader.pageframe.LaunchParams
import com.qq.reader.statistics.EventTrackAgent
import com.qq.reader.statistics.StatisticsBinder
import com.qq.reader.view.EmptyView
import com.qq.reader.view.ProgressDialogHelper
import com.xx.reader.R
import com.xx.reader.common.ui.CommonClickableSpan
import com.xx.reader.common.ui.widget.CommonDialog
import com.xx.reader.common.ui.widget.LoadingDialog
import com.xx.reader.main.enjoycard.bean.EnjoyCardBean
import com.xx.reader.main.enjoycard.bean.EnjoyCardPurchaseResult
import com.xx.reader.main.enjoycard.bean.EnjoyCardResult
import com.xx.reader.main.enjoycard.view.EnjoyCardBuyView
import com.xx.reader.main.enjoycard.view.EnjoyCardDiscountView
import com.ixlefen.baseutil.formatFenToYuan
import com.ixlefen.baseutil.toDimensionInt
import com.ixlefen.baseutil.livedatabus.LiveDataBus
import com.ixlefen.baseutil.ext.findActivity
import com.ixlefen.reader.zebra.loader.ObserverEntity

class EnjoyCardFragment : BasePageFrameFragment<EnjoyCardViewDelegate,EnjoyCardViewModel>(){
    private val TAG = EnjoyCardFragment::class.java.simpleName
    /**
     * Saved in onDataInit; onDataAddMore reads its list and status, so before any init only the
     * super call and index step run there.
     */
    private var mHomeObserverEntity: ObserverEntity<*>? = null//公共ObserverEntity
    /**
     * Set when the animation starts and never cleared in this class, so later showBuyView calls,
     * such as after a refresh, skip the animation.
     */
    private var mRedPackageAnimationShown: Boolean = false//是否已播过红包动画
    /**
     * Reset to 1 on launch, empty-view retry and refresh, and raised in accentPageIndex after each
     * successful add-more. For example, launch gives 1 and the first successful add-more gives 2,
     * after which a VIP bean ends load-more.
     */
    private var pageIndex:Int = 1//页面数据的页码，当pageIndex>1 且是会员时，不再加载

    companion object{
        private const val KEY_PAGE_INDEX = "page_index"
        const val PURCHASE_SUCCESS_EVENT = "purchase_success_event"

        /**
         * Returns -1 when the bundle has no index, so a reader can tell an unset index from page
         * 1.
         */
        fun getPageIndex(loadInfo: Bundle):Int{
            return loadInfo.getInt(KEY_PAGE_INDEX,-1)
        }
    }

    private var loadingDialog:LoadingDialog? = null

    /**
     * Null until onDataInit; every use goes through safe calls, so a null bean counts as non-VIP
     * with no help link and no buy data.
     */
    internal var mEnjoyCardBean: EnjoyCardBean? = null


    override fun onCreatePageFrameViewDelegate(context: Context): EnjoyCardViewDelegate  = EnjoyCardViewDelegate(context)

    override fun onCreatePageFrameViewModel(enterBundle: Bundle): Class<EnjoyCardViewModel> = EnjoyCardViewModel::class.java

    override fun initEnterData(bundle: Bundle?): Boolean {
        // Enables both load-more and pull-refresh and starts with an empty page-info bundle.
        mLaunchParams = LaunchParams.Builder().setLoadMoreEnable(true).setPullRefreshEnable(true).build()
        mPageInfo = Bundle()
        return true
    }

    override fun onLaunchSuccess(container: View, pageInfo: Bundle, bundle: Bundle?) {
        Logger.i(TAG,"onLaunchSuccess invoked.",true)
        // The index is reset before the request so that the first load carries page 1.
        resetPageIndex()
        loadData(0)
        initView()
        handleReload()
        StatisticsBinder.bindPageStat(view, AppStaticPageStat("enjoy_page"))

    }

    private fun handleReload(){
        mPageFrameView?.let {
            if (it.emptyView is EmptyView) {
                val emptyView:EmptyView = it.emptyView as EmptyView
                // Retry from the empty view switches to the error view, resets the index and
                // reloads from page 1.
                emptyView.setButtonClickListener(View.OnClickListener { v ->
                    mPageFrameView.showView(mPageFrameView.errorView)
                    resetPageIndex()
                    loadData(0)
                    EventTrackAgent.onClick(v)
                });
            }
        }

        // Bound to viewLifecycleOwner, so the observer goes away with the view; results posted on
        // this event take the same path as the purchase dialog callback.
        LiveDataBus.getInstance().with(PURCHASE_SUCCESS_EVENT,EnjoyCardPurchaseResult::class.java).observe(viewLifecycleOwner,{result->
            purchaseSuccess(result)
        })
    }

    private fun initView() {
        mPageFrameView?.let {
            it.toolBarBack?.setOnClickListener { v ->
                activity?.finish()
                EventTrackAgent.onClick(v)
            }

            it.toolBarMore?.setOnClickListener { v ->
                if (!TextUtils.isEmpty(mEnjoyCardBean?.helpQurl)) {
                    activity?.let {activity ->
                        URLCenter.excuteURL(activity, mEnjoyCardBean?.helpQurl)
                    }
                    EventTrackAgent.onClick(v)
                }else{
                    EventTrackAgent.onClick(v)
                }
            }

            it.buyView?.setOnBuyClickListener(object :EnjoyCardBuyView.OnBuyClickListener{
                override fun onBuyClick(view: View) {
                    StatisticsBinder.bindButtonStat(view,AppStaticButtonStat("buy"))
                    // An unchecked agreement leads to the protocol dialog, whose accept button
                    // checks the box and then opens the purchase dialog.
                    if (it.buyView?.isAgreementChecked() == true){
                        showPurchaseDialog()
                    } else showProtocolDialog()
                }

                override fun onAgreementLinkClick() {
                    val qurl = mEnjoyCardBean?.buy?.agreement?.qurl ?: ""
                    URLCenter.excuteURL(activity,qurl)
                }
            })
        }

        loadingDialog = LoadingDialog(requireActivity())
    }

    override fun onDataInit(entity: ObserverEntity<*>) {
        mHomeObserverEntity = entity
        if (checkDataStatus(entity)) {
            // A null result also sets the bean to null, replacing any earlier value.
            val enjoyCardResult = entity.zebra.getData() as EnjoyCardResult?
            mEnjoyCardBean = enjoyCardResult?.data
            // Requests again with type 2 and the current page index added by loadData.
            loadData(2)
        }

    }
    /**
     * Gives the window-space distance from the vertical centre of startView to 16 units (converted
     * by toDimensionInt) above the top of buyView, or null if either view is missing or has zero
     * height. Example: start top 200 and height 100 give a centre of 250; a buy top of 900 and a
     * converted 48 give 900 - 48 - 250 = 602.
     */
    private fun getTranslateDistance(startView: View?, buyView: View?): Float? {
        if (startView == null || buyView == null ||
            startView.getHeight() == 0 || buyView.getHeight() == 0
        ) {
            Logger.w(
                TAG, "getTranslateDistance failed, startView = " + startView +
                        ", buyView = " + buyView + "startView.height = " +
                        startView?.getHeight() + ", buyView.height = " +
                        buyView?.getHeight()
            )
            return null
        }
        val startLocation = IntArray(2)
        startView.getLocationInWindow(startLocation)
        val startTop = startLocation[1] + startView.getHeight() / 2f
        val buyLocation = IntArray(2)
        buyView.getLocationInWindow(buyLocation)
        return buyLocation[1] - 16.toDimensionInt() - startTop
    }

    override fun loadData(requestType: Int, loadInfo: Bundle?) {
        // A bundle passed in is changed in place, not copied.
        val loadInfoTemp = loadInfo ?: Bundle()
        loadInfoTemp.putInt(KEY_PAGE_INDEX,pageIndex)

        // For a VIP bean on page 2 the bundle holds page_index=2 and KEY_PAGE_SIZE=12; for other
        // beans no page size is added.
        if (mEnjoyCardBean?.isVip() == true){
            loadInfoTemp.putInt("KEY_PAGE_SIZE",12)
        }

        super.loadData(requestType, loadInfoTemp)

    }

    private fun accentPageIndex(entity: ObserverEntity<*>){
        // Only a successful entity moves the index on, so a failed load asks for the same page
        // again.
        if (checkDataStatus(entity)) pageIndex++
    }

    override fun onDataAddMore(entity: ObserverEntity<*>) {
        //合并数据列表
        mHomeObserverEntity?.let {
            mHomeObserverEntity?.let {
                if (checkDataStatus(it)) {
                    // The list comes from the entity saved at init, not from the entity passed in.
                    val mHomeTabList = it.zebra.getViewBindItems()
                    // Only the first page after onDataInit starts the list again from the entity
                    // saved there; super.onDataAddMore appends each newly loaded page.
                    if (pageIndex == 1) {
                        mAdapter.setNewData(mHomeTabList)
                    }
                    mAdapter.loadMoreComplete()

                    mPageFrameView.showView(mPageFrameView.recyclerView)

                    // The buy area is redrawn after every successful merge, so status changes
                    // after a refresh show up here.
                    updateBuyStatus()
                } else {
                    // A failed saved entity shows the empty view, whose button reloads from page
                    // 1.
                    mPageFrameView.showView(mPageFrameView.emptyView)
                }
            }
        }

        super.onDataAddMore(entity)

        // The status check here applies to the newly delivered entity, after super has handled it.
        accentPageIndex(entity)

    }

    private fun resetPageIndex(){
        pageIndex = 1
    }

    override fun onRefresh() {
        // Reset before super so the refreshed request carries page 1.
        resetPageIndex()
        super.onRefresh()
    }

    override fun onLoadMoreRequested() {
        if (pageIndex > 1 && mEnjoyCardBean?.isVip() == true){
            //会员且已加载过第一页时，直接结束加载更多
            mAdapter?.loadMoreEnd(true)
        }else{
            super.onLoadMoreRequested()
        }
    }

    public override fun showProgress(@StringRes id: Int) {
        ProgressDialogHelper.show(this, id)
    }

    private fun updateBuyStatus() {
        // A null bean or status becomes 0, which matches no branch and leaves the views unchanged.
        // Statuses 2 and 3 both show the buy view but differ in background and subtitle, while 1
        // hides the discount and buy views.
        when (mEnjoyCardBean?.activeStatus ?: 0) {
            2 -> {
                view?.setBackgroundResource(R.drawable.bg_upsell_background)
                mPageFrameView?.contentLayout?.setBackgroundResource(R.drawable.bg_upsell_background)
                mPageFrameView?.toolBarSubtitle?.visibility = View.GONE

                showBuyView()
            }
            1 -> {
                view?.setBackgroundResource(R.drawable.bg_upsell_background)
                mPageFrameView?.contentLayout?.setBackgroundResource(R.drawable.bg_upsell_background)
                mPageFrameView?.toolBarSubtitle?.visibility= View.GONE
                (mPageFrameView?.discountView as? LinearLayout)?.visibility =View.GONE
                mPageFrameView?.buyView?.visibility = View.GONE
            }
            3 -> {
                view?.setBackgroundResource(R.drawable.enjoy_card_home_bg_grey)
                mPageFrameView?.contentLayout?.setBackgroundResource(R.drawable.enjoy_card_home_bg_grey)
                mPageFrameView?.toolBarSubtitle?.visibility = View.VISIBLE
                showBuyView()
            }
        }
    }

    @SuppressLint("SetTextI18n")
    private fun showBuyView() {
        // Without buy data, nothing in the buy area is touched.
        val buyBean = mEnjoyCardBean?.buy?:return

        mPageFrameView?.let {
            val buyView = it.buyView
            val discountView = it.discountView
            val redPacketView = it.redPacketView
            val redPacketMaskView = it.redPacketMaskView
            val redPackageDiscountTv = it.redPackageDiscountTv

            buyView?.setVisibility(View.VISIBLE)

            //动画仅在isShowAnimate为true且尚未播放过时触发
            if (mEnjoyCardBean?.isShowAnimate() == true && !mRedPackageAnimationShown) {
                // Binds with false here and true in the other branch; here the discount view stays
                // hidden until the animation reveals it.
                buyView?.bindBuy(buyBean,false)
                (discountView as? LinearLayout)?.visibility = View.GONE
                redPacketView?.visibility = View.VISIBLE
                redPacketMaskView?.visibility = View.VISIBLE

                redPackageDiscountTv?.text = "￥"+ buyBean.discountCoupon?.discountFen?.formatFenToYuan()
                // After 1400 ms the distance is measured. If either view still has zero height, no
                // animation starts and the red packet and mask stay visible. onDestroy clears this
                // pending runnable.
                mHandler.postDelayed(Runnable {
                    val translateDistance: Float? = getTranslateDistance(redPacketView, buyView)
                    if (translateDistance != null) {
                        startRedPackageAnimation(redPacketView, discountView, translateDistance)
                    }
                }, 1400)
            } else {
                buyView?.bindBuy(buyBean,true)
                (discountView as? LinearLayout)?.visibility = View.VISIBLE
                (discountView as? LinearLayout)?.alpha = 1f
            }
            (discountView as? EnjoyCardDiscountView)?.bindCoupon(buyBean.discountCoupon)
        }
    }

    private fun startRedPackageAnimation(redPacketView: View?, discountView: View?, translateDistance: Float) {
        if (redPacketView == null || discountView == null) return
        // Set before the animation runs, so a cancelled animation still counts as shown.
        mRedPackageAnimationShown = true
        var discountShown = false
        //红包图视图动画参数
        redPacketView.animate().translationY(translateDistance).rotation(75f).alpha(0f).scaleX(0.08f).scaleY(0.10f).setDuration(1000).setUpdateListener { animation ->
            val value = animation.animatedValue as Float
            // The update listener's animated value runs from 0 to 1 over the 1000 ms. At 0.80
            // (about 800 ms in) the discount view fades in over 200 ms, ending near the packet's
            // end. The flag makes this happen only once.
            if (value >= 0.80f && !discountShown) {
                discountShown = true
                //透明度开始动画
                discountView.visibility = View.VISIBLE
                discountView.alpha = 0f
                discountView.animate().alpha(1f).setDuration(200).start()
                //折扣视图出现动画
                mPageFrameView.buyView?.updatePriceText(true,true)
            }
        }.setListener(object : AnimatorListenerAdapter() {
            // Both end and cancel hide the packet and its mask, so an interrupted animation leaves
            // no overlay.
            override fun onAnimationEnd(animation: Animator?) {
                redPacketView.visibility = View.GONE
                mPageFrameView.redPacketMaskView?.visibility = View.GONE
            }
            override fun onAnimationCancel(animation: Animator?) {
                redPacketView.visibility = View.GONE
                mPageFrameView.redPacketMaskView?.visibility = View.GONE
            }
        }).start()
    }

    internal fun showPurchaseDialog(){
        // The callback leads to purchaseSuccess. The coupon id may be null, and the gift type
        // falls back to 0.
        val dialog = EnjoyCardPurchaseDialog.newInstance()
        dialog.setPurchaseCallback { purchaseSuccess(it) }
        dialog.showAfterLoading(activity, mEnjoyCardBean?.buy?.discountCoupon?.id,mEnjoyCardBean?.buy?.gift?.type ?: 0)
    }

    private fun purchaseSuccess(purchaseResult:EnjoyCardPurchaseResult?) {
        // A null result is only logged; nothing is refreshed and no dialog is shown.
        if (purchaseResult == null){
            Logger.e(TAG,"[purchaseSuccess] result ==null",true)
        }else{
            // Refresh resets the index to page 1 before the success dialog is shown.
            onRefresh()
            EnjoyCardPurchaseSuccessDialog.newInstance(purchaseResult).show(parentFragmentManager,EnjoyCardPurchaseSuccessDialog.tag())
        }

    }

    internal fun showProtocolDialog() {
        if (context == null) {
            Logger.e(TAG,"[showProtocolDialog] failed.",true)
        }else{
            val qurl = mEnjoyCardBean?.buy?.agreement?.qurl
            // The whole text is one clickable span that opens the agreement link, using an empty
            // string when there is none.
            val content = SpannableStringBuilder("《畅享卡服务协议》")
            content.setSpan(CommonClickableSpan{
                val activity = it.context.findActivity()
                URLCenter.excuteURL(activity,qurl?:"")
            }, 0, content.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            CommonDialog.Builder(requireActivity())
                .setPositiveButton("同意"){ v ->
                    mPageFrameView.buyView?.setAgreementChecked(true)
                    showPurchaseDialog()
                    EventTrackAgent.onClick(v)
                }
                .setMainTitle("请同意以下协议")
                .setNegativeButton("不同意",null)
                .setContent(content)
                .setGravity(Gravity.BOTTOM)
                .build().apply {
                    // Touching outside does not dismiss the dialog. The negative button has a null
                    // listener, and only the positive button continues to purchase.
                    setCanceledOnTouchOutside(false)
                    show()
                }
        }
    }


    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Removes every pending callback on mHandler, including the delayed red-packet runnable,
        // so it cannot run after the fragment is destroyed.
        mHandler.removeCallbacksAndMessages(null)
    }
}
