/*
 * Shows a paged detail screen for the enjoy card, with buy and discount views below the pages. On
 * creation it finds its views, then fetches the rights page in a coroutine, shows or hides the buy
 * and discount views by the returned active status, and fills a ViewPager2 whose pages are
 * mirrored by a TabLayout of dot images. The Buy object from that response is shared state, read
 * later by the agreement link, the protocol dialog and the purchase dialog. A purchase needs the
 * agreement box checked; otherwise a protocol dialog asks for consent first, and a successful
 * purchase posts its result on the LiveDataBus and closes the screen.
 */
package com.xx.reader.main.enjoycard

import android.annotation.SuppressLint
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.lifecycle.lifecycleScope
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.qq.reader.activity.ReaderBaseActivity
import com.qq.reader.common.qurl.URLCenter
import com.qq.reader.common.stat.spider.AppStaticButtonStat
import com.qq.reader.component.logger.Logger
import com.qq.reader.statistics.EventTrackAgent
import com.qq.reader.statistics.StatisticsBinder
import com.qq.reader.statistics.data.DataSet
import com.qq.reader.statistics.hook.view.HookImageView
import com.qq.reader.view.ProgressDialogHelper
import com.tencent.qmethod.pandoraex.monitor.SilentCallMonitor
import com.xx.reader.R
import com.xx.reader.appconfig.ServerUrl
import com.xx.reader.common.ui.CommonClickableSpan
import com.xx.reader.common.ui.widget.CommonDialog
import com.xx.reader.common.ui.widget.LoadingDialog
import com.xx.reader.main.enjoycard.bean.Buy
import com.xx.reader.main.enjoycard.bean.EnjoyCardDetailBean
import com.xx.reader.main.enjoycard.bean.EnjoyCardPurchaseResult
import com.xx.reader.main.enjoycard.view.EnjoyCardBuyView
import com.xx.reader.main.enjoycard.view.EnjoyCardDiscountView
import com.xx.reader.net.NetReq
import com.ixlefen.baseutil.ext.findActivity
import com.ixlefen.baseutil.livedatabus.LiveDataBus
import com.ixlefen.baseutil.toDimensionInt
import kotlinx.coroutines.launch

class EnjoyCardDetailActivity : ReaderBaseActivity() {
    private val tag = "EnjoyCardDetailActivity"

    private var viewPager: ViewPager2? = null

    private var discountView: EnjoyCardDiscountView? = null

    private var buyView: EnjoyCardBuyView? = null

    private var backButton: View? = null

    /**
     * Starting page index, kept as a string and parsed with toInt when the pages and dots are
     * built, so it must hold a decimal integer.
     */
    private var selectedIndex: String? = null

    private var tabLayout: TabLayout? = null

    private var tabLayoutMediator: TabLayoutMediator? = null

    /**
     * Filled by initData from the response and null until a load succeeds; readers fall back to an
     * empty qurl, gift type 0 or a null coupon id.
     */
    private var buy: Buy? = null

    private var loadingFailedLayout: LinearLayout? = null

    // Keeps the selected dot of the tab layout in sync with the current page
    private val pageChangeCallback = object: ViewPager2.OnPageChangeCallback() {
            // Finds the tab whose position equals the new page and selects it; the tab listener
            // from initTabLayout then swaps the dot drawables, so swiping to page 2 lights dot 2.
            override fun onPageSelected(position: Int) {
                val count = tabLayout?.tabCount ?: 0
                for (i in 0 until count) {
                    val tabAt = tabLayout?.getTabAt(i)
                    if (tabAt?.position == position) {
                        val tabAt = tabLayout?.getTabAt(position)
                        if (tabAt != null) {
                            tabLayout?.selectTab(tabAt)
                        }
                    }
                }
            }
    }

    private val onBackClick = { it: View ->
        this.finish()
        EventTrackAgent.onClick(it)
    }

    /**
     * Retry runs the whole load again, including a new loading dialog.
     */
    private val onRetryClick = fun(it: View) {
        this.initData()
        EventTrackAgent.onClick(it)
    }

    /**
     * Checking the box here means later buy clicks go straight to the purchase dialog without
     * asking again.
     */
    private val onAgreeClick: (View) -> Unit = {
        buyView?.setAgreementChecked(true)
        showPurchaseDialog()
        EventTrackAgent.onClick(it)
    }

    private fun initData() {
        // Runs in lifecycleScope, so the request is cancelled if the activity is destroyed while
        // it waits.
        lifecycleScope.launch {
            val loadingDialog = LoadingDialog(this@EnjoyCardDetailActivity).also {
                runOnUiThread {
                    it.setMessage("")
                    it.show()
                }
            }
            val response = NetReq(EnjoyCardDetailBean::class.java)
                .setUrl(ServerUrl.EnjoyCard.rightsPageUrl)
                .loadSuspend()

            // Success is judged only by non-null data; any other response hides nothing and shows
            // the failure layout with its retry button.
            if (response.data != null) {
                loadingDialog.dismiss()

                loadingFailedLayout?.visibility = View.GONE
                val data = response.data
                buy = data?.buy
                // Statuses 2 and 3 show the buy view with the new price and the coupon; 1 makes
                // both INVISIBLE, keeping their layout space; any other value leaves visibility as
                // it was.
                when (data?.activeStatus) {
                    2 -> {
                        buyView?.visibility = View.VISIBLE
                        buyView?.bindBuy(buy = buy, canUseNewPrice = true)
                        discountView?.visibility = View.VISIBLE
                        discountView?.bindCoupon(buy?.discountCoupon)
                    }
                    1 -> { // 不展示 底部购买view和优惠券
                        buyView?.visibility = View.INVISIBLE
                        discountView?.visibility = View.INVISIBLE
                    }
                    3 -> {
                        buyView?.visibility = View.VISIBLE
                        buyView?.bindBuy(buy = buy, canUseNewPrice = true)
                        discountView?.visibility = View.VISIBLE
                        discountView?.bindCoupon(buy?.discountCoupon)
                    }
                }

                // A missing rights list becomes empty, so the adapter and tab layout are still set
                // up, with no pages.
                val detailItemList = data?.rights?.list ?: ArrayList()
                setViewPageAdapter(detailItemList)
            } else {
                // 请求失败
                loadingDialog.dismiss()
                loadingFailedLayout?.visibility = View.VISIBLE
            }
        }
    }

    private fun initView() {
        intent?.let {
            // A missing extra yields 0, turned into "0", so the first page is the default.
            selectedIndex = (it.getStringExtra("index") ?: 0).toString()
        }
        tabLayout = findViewById(R.id.enjoy_card_detail_tab_layout)

        backButton = findViewById<View>(R.id.enjoy_card_detail_tool_bar_back)?.also {
            it.setOnClickListener(onBackClick)
        }
        viewPager = findViewById(R.id.enjoy_card_detail_view_pager)

        discountView = findViewById<EnjoyCardDiscountView?>(R.id.enjoy_card_detail_discount_container)

        buyView = findViewById<EnjoyCardBuyView?>(R.id.enjoy_card_detail_buy_container)?.also {
            it.setOnBuyClickListener(object: EnjoyCardBuyView.OnBuyClickListener {
                override fun onBuyClick(view: View) {
                    // Attaches the buy statistic, tagged with this page's id, to the clicked view.
                    StatisticsBinder.bindStatistical(view, object : AppStaticButtonStat("buy") {
                        override fun collect(dataSet: DataSet?) {
                            super.collect(dataSet)
                            dataSet?.put("pdid", "enjoy_detail_page")
                        }
                    })
                    // The agreement box gates the purchase; unchecked sends the user through the
                    // protocol dialog first.
                    if (buyView?.isAgreementChecked() == true) {
                        this@EnjoyCardDetailActivity.showPurchaseDialog()
                    } else {
                        this@EnjoyCardDetailActivity.showProtocolDialog()
                    }
                }

                override fun onAgreementLinkClick() {
                    // With no agreement link loaded, an empty qurl is passed to URLCenter.
                    val qurl = buy?.agreement?.qurl ?: ""
                    URLCenter.excuteURL(this@EnjoyCardDetailActivity, qurl)
                }
            })
        }

        loadingFailedLayout = findViewById(R.id.enjoy_card_detail_loading_failed_layout)
        loadingFailedLayout?.findViewById<TextView?>(R.id.common_empty_view_button)?.also {
            it.setOnClickListener(onRetryClick)
        }
    }

    private fun showProtocolDialog() {
        val context = getContext()
        // Without a context the dialog is skipped and only an error is logged.
        if (context == null) {
            Logger.e(tag, "[showProtocolDialog] failed.", true)
            return
        }
        val qurl = buy?.agreement?.qurl
        // The whole title text is one clickable span that opens the agreement link.
        val str = SpannableStringBuilder("《畅享卡服务协议》")
        str.setSpan(
            CommonClickableSpan {
                URLCenter.excuteURL(findActivity(it.context), qurl ?: "")
            },
            0,
            str.length,
            Spannable.SPAN_INCLUSIVE_EXCLUSIVE
        )

        val dialog = CommonDialog.Builder(this)
            .setPositiveButton("同意", onAgreeClick)
            .setMainTitle("请同意以下协议")
            .setNegativeButton("不同意", null)
            .setContent(str)
            .setGravity(Gravity.BOTTOM)
            .build()

        // Touching outside cannot dismiss the dialog, so the user must pick agree or disagree.
        dialog.setCanceledOnTouchOutside(false)
        dialog.show()
    }

    private fun showPurchaseDialog() {
        // On success the result is posted to "purchase_success_event" for other listeners and this
        // screen finishes.
        val dialog = EnjoyCardPurchaseDialog.newInstance()
        dialog.setPurchaseCallback {
            LiveDataBus.getInstance().with("purchase_success_event", EnjoyCardPurchaseResult::class.java).postValue(it)
            finish()
        }
        // Gift type defaults to 0 and the coupon id may be null when buy or its parts are absent.
        val giftType = buy?.gift?.type ?: 0
        val discountCouponId = buy?.discountCoupon?.id
        dialog.showAfterLoading(this, discountCouponId, giftType)
    }

    @SuppressLint("UseCompatLoadingForDrawables")
    fun initTabLayout() {
        // Needs tabLayout and viewPager to be non-null and the adapter set, so it runs from
        // setViewPageAdapter after initView. Each page gets an ImageView tab whose starting dot is
        // the selected one only at selectedIndex, with its width set to 8 through toDimensionInt.
        val mediator = TabLayoutMediator(
            tabLayout!!, viewPager!!
        ) { tab, position ->
            val id =
                if (selectedIndex?.toInt() == position)
                    R.drawable.ic_enjoy_card_detail_select_dots
                else
                    R.drawable.ic_enjoy_card_detail_unselect_dots

            val customView = HookImageView(this)
            customView.setImageDrawable(resources.getDrawable(id))
            tab.customView = customView
            (tab.customView as ImageView).layoutParams.width = 8.toDimensionInt()
        }
        tabLayoutMediator = mediator
        mediator.attach()

        // Swaps drawables as selection changes; the cast holds because every tab's custom view was
        // set to an ImageView above.
        tabLayout?.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) {
                if (tab != null) {
                    (tab.customView as ImageView).setImageResource(R.drawable.ic_enjoy_card_detail_select_dots)
                }
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
                if (tab != null) {
                    (tab.customView as ImageView).setImageResource(R.drawable.ic_enjoy_card_detail_unselect_dots)
                }
            }

            override fun onTabReselected(tab: TabLayout.Tab?) {

            }
        })
    }

    /**
     * setContentView must come before initView finds the views, and initView before initData,
     * which writes into them.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_enjoy_card_detail)

        initView()

        initData()
    }

    override fun onDestroy() {
        // Detaches the mediator and removes the page callback so neither keeps referring to the
        // views after destruction.
        tabLayoutMediator?.detach()
        viewPager?.unregisterOnPageChangeCallback(pageChangeCallback)
        super.onDestroy()
    }

    /**
     * Called after each successful load with the rights list, possibly empty.
     */
    fun setViewPageAdapter(list: List<EnjoyCardDetailBean.DetailInnerBean>) {
        viewPager?.adapter = EnjoyCardDetailViewPager2Adapter().apply {
            setDetailItems(list)
        }
        selectedIndex?.let {
            val index = it.toInt()
            // The jump happens without animation and before the page callback is registered, so
            // the initial dot comes from the mediator instead.
            viewPager?.setCurrentItem(index, false)
        }
        viewPager?.registerOnPageChangeCallback(pageChangeCallback)
        initTabLayout()
        // Zero indicator height hides the underline, leaving only the dot images as the page
        // marker.
        tabLayout?.setSelectedTabIndicatorHeight(0)
        // Keeps up to three pages on each side of the current one alive.
        viewPager?.offscreenPageLimit = 3
    }

    override fun onUserInteraction() {
        // Reports each user interaction to SilentCallMonitor before the default handling.
        SilentCallMonitor.onUserInteraction()
        super.onUserInteraction()
    }

    override fun showProgress(@StringRes resId: Int) {
        // Shows a progress dialog with the given string resource through ProgressDialogHelper.
        ProgressDialogHelper.show(this, resId)
    }

}
