/*
 * Shows a bottom-sheet dialog on the reader page for buying a VIP membership tier. init() shows a
 * loading dialog and requests a JSON config. parseData stores switches, tip texts and discounts in
 * fields and appends the tiers to mChargeItemList. The caller is then told of success or failure
 * on the UI thread. When the view is created, initView wires up the title panels, the agreement
 * checkbox, the horizontal tier list and the privilege grid. The tier list copies mChargeItemList
 * only once, at that point. Choosing a tier sets mChargeItem, which refreshButtonText,
 * refreshSavingsTips and tryOpenVip all read.
 */
package com.qq.reader.module.vip.dialog

import android.app.Activity
import android.app.Dialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.os.Bundle
import android.text.InputFilter
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.ForegroundColorSpan
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.res.ResourcesCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator

import com.qq.reader.activity.ReaderPageActivity
import com.qq.reader.appconfig.AppUrlConfig
import com.qq.reader.common.charge.ChargeManager
import com.qq.reader.common.charge.ChargeParams
import com.qq.reader.common.utils.JumpActivityUtil
import com.qq.reader.module.bookstore.charge.ChargeItem
import com.qq.reader.module.vip.util.VipUtils
import com.qq.reader.module.vip.view.PrivilegeItem
import com.qq.reader.module.vip.view.VipPrivilegeItemView
import com.qq.reader.statistics.EventTrackAgent
import com.qq.reader.statistics.StatisticsBinder
import com.qq.reader.statistics.data.model.DefaultItemStat
import com.qq.reader.utils.DataCallback
import com.qq.reader.utils.ErrorUtils
import com.qq.reader.view.BaseDialogFragment
import com.xx.reader.common.ui.widget.LoadingDialog
import com.qq.reader.view.ProgressHost
import com.qq.reader.view.ProgressUtils
import com.qq.reader.view.bottomsheetdialog.BottomSheetDialog
import com.xx.reader.R
import com.ixlefen.component.businesstask.ordinal.NetTaskListener
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolTask
import com.ixlefen.component.task.ReaderTaskHandler

import java.util.Locale

import org.json.JSONObject

/**
 * Also acts as a ProgressHost, so ProgressUtils can drive it through showProgress. The loading
 * dialog is shown and cancelled by showPorgress and progressCancel.
 */
class ReaderPageOpenVipDialog : BaseDialogFragment(),
    ProgressHost {

    /**
     * Set by both onAttach overloads and read by onCreateDialog and initTitle. Because it is
     * lateinit, reading it before the fragment is attached throws.
     */
    private lateinit var ctx: Context
    /**
     * Assigned only in init(). While it is null, runUiThread and showPorgress do nothing, so no
     * network result reaches the UI.
     */
    private var mActivity: Activity? = null

    /**
     * Receives exactly one onSuccess or onFailure for each config request that completes while the
     * activity is still alive.
     */
    private var callback: DataCallback<String>? = null


    /**
     * 余额
     */
    var balance: Int = 0

    /**
     * 开通月数
     */
    var mOpenMonth: Int = 0

    /**
     * 当前选中的开通档位
     */
    private var mChargeItem: ChargeItem? = null

    /**
     * Read from userMonthInfo.type, or 0 when that object is absent. A value of 1 makes tryOpenVip
     * show a string resource toast and return without paying.
     */
    var mQQOpenType: Int = 0

    /**
     * Read from the "switch" field. tryOpenVip uses it to choose between ChargeManager.pay (0 or
     * 2) and goOpenVipWithMonths (1); any other value does nothing.
     */
    var mQQOpenVipSwitcher: Int = 0

    /**
     * Read from "ydMouthSwitch". A value of 2 sends every purchase through goOpenVipWithMonths,
     * whatever mQQOpenVipSwitcher says.
     */
    var mYdMouthSwitch: Int = 0

    /**
     * 最小开通会员金额，如果可省金额>该值，那么会显示可省金额
     */
    private var userOpenVipMinCost: Float = 0f

    /**
     * Passed on to both purchase paths. refreshSavingsTips also compares it against fixed source
     * strings to choose how the tip is built.
     */
    var mPaySource = "0"

    /**
     * Created lazily by showPorgress and set back to null by progressCancel, so the next show
     * builds a fresh dialog.
     */
    var mProgressDialog: LoadingDialog? = null

    /**
     * 可省金额不大于最小开通会员金额时，达到该值仍显示可省金额，否则显示默认提示
     */
    private var initOpenVipCost: Int = 10

    /**
     * 月会员默认提示
     */
    private var defaultMonthVipTip: String = ""

    /**
     * 年会员默认提示
     */
    private var defaultYearVipTip: String = ""

    /**
     * 年会员省钱提示的折扣
     */
    private var yearDiscount: Int = 70

    /**
     * 月会员省钱提示的折扣
     */
    private var monthDiscount: Int = 80

    /**
     * Unregistered from LocalBroadcastManager in dismiss, but only when both this field and
     * mActivity are non-null.
     */
    private var mOpenVipReceiver: BroadcastReceiver? = null

    /**
     * Filled by parseData, which appends without clearing. The adapter copies this list, so
     * adapter positions are the same indexes used here by onItemClick.
     */
    private val mChargeItemList = mutableListOf<ChargeItem>()

    /**
     * Mirrors the agreement checkbox and starts checked. While it is false, the open button only
     * shows a toast.
     */
    private var mIsCheck: Boolean = true

    var mPayProxy = ChargeManager()

    /**
     * Makes the dialog sit at the bottom of the screen, matching the bottom-sheet dialog built in
     * onCreateDialog.
     */
    init {
        this.setGravity(Gravity.BOTTOM)
    }

    /**
     * Both onAttach overloads store the context, so ctx is set whichever overload the framework
     * calls.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        ctx = context
    }

    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        ctx = activity
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        // Inflates without a parent, so the root's layout params are not resolved against the
        // container.
        return inflater.inflate(R.layout.reader_page_open_vip_dialog_layout, null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView(view)
    }

    /**
     * The bottom-sheet container exists only once the dialog is built and shown. Clearing its
     * background lets the inflated layout's own background show through.
     */
    override fun onStart() {
        super.onStart()
        val parent = dialog?.findViewById<View>(R.id.design_bottom_sheet)
        parent?.background = null
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return BottomSheetDialog(ctx, R.style.k6)
    }

    /**
     * Every step calls requireView, so this runs only from onViewCreated. initMonthConfig also
     * triggers refreshSavingsTips, which reads the config fields parsed earlier.
     */
    private fun initView(view: View) {
        initTitle()
        initUserAgreement()
        initMonthConfig()
        initPrivilegeView(view)
        registerOpenVipActionReceiver()
    }

    /**
     * 点击标题可跳转权益页，点击左上角返回按钮回开通会员页
     */
    private fun initTitle() {

        // Tapping the title swaps in the privilege panel, and the back icon swaps the purchase
        // panel back in.
        requireView().findViewById<View>(R.id.config_content_title)
            .setOnClickListener {
                showOrHidePrivilege(true)
                EventTrackAgent.onClick(it)
            }

        requireView().findViewById<ImageView>(R.id.profile_header_left_back)
            .setOnClickListener {
                showOrHidePrivilege(false)
                EventTrackAgent.onClick(it)
            }


        //修改返回按钮的颜色
        requireView().findViewById<ImageView>(R.id.profile_header_left_back).setColorFilter(
            PorterDuffColorFilter(
                ctx.resources.getColor(R.color.common_color_gray900),
                PorterDuff.Mode.SRC_ATOP
            )
        )

    }

    /**
     * 切换显示权益页或开通会员页
     */
    private fun showOrHidePrivilege(isShow: Boolean) {
        // The two panels are mutually exclusive: one is always VISIBLE while the other is GONE.
        if (isShow) {
            requireView().findViewById<View>(R.id.privilege_content)
                .visibility = View.VISIBLE
            requireView().findViewById<View>(R.id.config_content)
                .visibility = View.GONE

        } else {
            requireView().findViewById<View>(R.id.privilege_content)
                .visibility = View.GONE

            requireView().findViewById<View>(R.id.config_content)
                .visibility = View.VISIBLE
        }
    }

    /**
     * 是否显示省钱文案
     */
    private fun refreshSavingsTips() {

        // Both tips are hidden first, so a tip from the previously selected tier never lingers.
        // Each branch below only turns on the tip it fills.
        requireView().findViewById<TextView>(R.id.savings_tip_1).visibility = View.GONE
        requireView().findViewById<TextView>(R.id.savings_tip_2).visibility = View.GONE
        // For these two pay sources a fixed ad-free line is shown and no price is computed.
        if (mPaySource == "by074" || mPaySource == "by071") {
            requireView().findViewById<TextView>(R.id.savings_tip_1).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.savings_tip_1).text = "开会员，全场阅读免广告"

        } else {
            // The price-based tip needs the host to be a ReaderPageActivity with a book page, a
            // book core, a pay page controller and a pay page. If any of them is missing, hintText
            // stays empty and both tips stay hidden.
            val pageActivity = mActivity as? ReaderPageActivity
            val bookpage = pageActivity?.mBookpage
            var hintText = ""
            var highlightText = ""
            var defaultTip = ""

            if (bookpage != null) {
                val bookCore = bookpage.bookCore
                if (bookCore != null) {
                    val payPageController = bookCore.payPageController

                    val payPage = payPageController?.payPage

                    if (payPageController != null && payPage != null) {
                        // A tier counts as monthly unless its month is 12. With no tier selected,
                        // the monthly discount and tip are used.
                        val isMonth: Boolean = mChargeItem?.let {
                            if (it.month == 12) {
                                false
                            } else {
                                true
                            }
                        } ?: true

                        val discount = if (isMonth) monthDiscount else yearDiscount

                        // For "by067" or a discount-free page, the page info price is used;
                        // otherwise the online read total is used. If that total is null, the
                        // whole method returns and both tips stay hidden. Prices are integers
                        // shown divided by 100, e.g. 1234 becomes "12.34".
                        val price: Int = when {
                                    mPaySource == "by067"
                                            || payPage.isDiscountFree -> payPageController.pageInfo.price
                                    else -> payPage.readOnlineResult?.totalPrice ?: return
                                }

                        if (payPage.isVipPrice) { //会员
                            val money = String.format(
                                Locale.getDefault(),
                                "%.2f", price.toFloat() / 100
                            )

                            // This reduces to: the amount is above minY, or it is at least
                            // initOpenVipCost. For example, with minY 5 and initOpenVipCost 10, a
                            // price of 800 (8.00) passes. With minY 20, the same price fails, and
                            // the config's default tip is used instead.
                            val b =
                                price.toFloat() / 100 > userOpenVipMinCost || price.toFloat() / 100 <= userOpenVipMinCost && price.toFloat() / 100 >= initOpenVipCost

                            highlightText = money

                            if (b) {
                                hintText = "会员本书免费读，可省${money} 元"
                            } else {
                                defaultTip =
                                    if (isMonth) defaultMonthVipTip else defaultYearVipTip
                                hintText = "会员本书免费读"
                            }
                        } else { //非会员
                            // The saving is the price times the percentage not paid. For example,
                            // price 2000 with monthDiscount 80 gives 2000*20 = 40000, then /100 =
                            // 400, then /100 = 4.00. The integer product is taken before the float
                            // division.
                            if (payPage.isDiscount) { //月或年会员折扣
                                val money = String.format(
                                    Locale.getDefault(), "%.2f",
                                    price * (100 - discount) / 100f / 100f
                                )
                                highlightText = money
                                val b =
                                    (price * (100 - discount) / 100f / 100f) > userOpenVipMinCost ||
                                            (price * (100 - discount) / 100f / 100f) <= userOpenVipMinCost &&
                                            (price * (100 - discount) / 100f / 100f) >= initOpenVipCost
                                // When the saving is too small to mention, the tip names the rate
                                // instead, and that rate word becomes the highlighted text.
                                if (!b) {
                                    if (isMonth) {
                                        defaultTip = defaultMonthVipTip
                                        hintText = "会员8折购书"
                                        highlightText = "8折"
                                    } else {
                                        defaultTip = defaultYearVipTip
                                        hintText = "年费会员7折购书"
                                        highlightText = "7折"
                                    }
                                } else {
                                    if (isMonth) {
                                        hintText = "会员8折购书，本书可省${money} 元"
                                    } else {
                                        hintText = "年费会员7折购书，本书可省${money} 元"
                                    }
                                }

                            } else {
                                // When the price is neither a VIP price nor discounted, the full
                                // price is presented as the saving.
                                val money = String.format(
                                    Locale.getDefault(), "%.2f",
                                    price.toFloat() / 100
                                )
                                hintText = "会员本书免费读，可省${money} 元"
                                highlightText = money
                            }
                        }


                    }

                }
            }

            //高亮显示可省金额或折扣
            if (!TextUtils.isEmpty(hintText)) {
                // Only the first occurrence of highlightText is coloured. If it is not found
                // (index -1), the text is shown without a span.
                val start = hintText.indexOf(highlightText)
                val end = highlightText.length + start
                val ssb = SpannableString(hintText)
                if (start != -1) {
                    ssb.setSpan(
                        ForegroundColorSpan(
                            ResourcesCompat.getColor(
                                resources,
                                R.color.common_color_red500,
                                null
                            )
                        ), start, end,
                        Spannable.SPAN_INCLUSIVE_EXCLUSIVE
                    )
                }
                requireView().findViewById<TextView>(R.id.savings_tip_1).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.savings_tip_1).text = ssb

            }

            // The second tip appears only when a default tip was chosen and the config supplied a
            // non-empty one.
            if (defaultTip.isNotEmpty()) {
                requireView().findViewById<TextView>(R.id.savings_tip_2).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.savings_tip_2).text = defaultTip
            }


        }
    }

    /**
     * Wires up the open button, builds the tier list and selects the first tier. It then refreshes
     * the button and tips to match that selection.
     */
    private fun initMonthConfig() {
        requireView().findViewById<TextView>(R.id.monthly_charge_open)
            .setOnClickListener {
                if (mIsCheck) {
                    tryOpenVip()
                } else {
                    VipUtils.showToast("请先同意用户协议")

                }

                //统计事件同步
                EventTrackAgent.onClick(it)
            }

        val adapter = MonthlyChargeAdapter()
        adapter.setOnItemClickListener(object :
            MonthlyChargeAdapter.OnItemClickListener {
            // The clicked view is marked selected directly. The previous position is rebound later
            // through notifyItemChanged, and by then the adapter's mSelectedPosition already holds
            // the new index, so the previous item binds as unselected.
            override fun onItemClick(view: View?, beforeIndex: Int, index: Int) {
                view?.isSelected = true
                adapter.notifyItemChanged(beforeIndex)

                // The index comes from the view tag set in bindMonthlyItem. It matches this list
                // because the adapter holds a copy of it in the same order.
                mChargeItem = mChargeItemList[index]

                refreshButtonText()
                refreshSavingsTips()
            }

        })
        val layoutManager =
            LinearLayoutManager(context)
        layoutManager.orientation = RecyclerView.HORIZONTAL
        (requireView().findViewById<RecyclerView>(R.id.monthly_charge_recyclerview)
            .itemAnimator as SimpleItemAnimator?)!!.supportsChangeAnimations =
            false
        requireView().findViewById<RecyclerView>(R.id.monthly_charge_recyclerview).layoutManager =
            layoutManager
        requireView().findViewById<RecyclerView>(R.id.monthly_charge_recyclerview).adapter =
            adapter
        // The adapter copies the list, so tiers appended afterwards are not shown. With an empty
        // list, nothing is listed, mChargeItem stays null and the button text is left as the
        // layout sets it.
        adapter.setItems(mChargeItemList)
        adapter.notifyDataSetChanged()
        requireView().findViewById<RecyclerView>(R.id.monthly_charge_recyclerview)
            .scrollToPosition(0)
        // Position 0 is selected by default, matching the adapter's initial mSelectedPosition of
        // 0.
        if (mChargeItemList.size > 0) {
            mChargeItem = mChargeItemList[0]
        }

        refreshButtonText()
        refreshSavingsTips()

    }

    /**
     * The link movement method makes clickable spans in the agreement text respond to taps. The
     * transparent highlight hides the tap colour behind them.
     */
    private fun initUserAgreement() {
        requireView().findViewById<CheckBox>(R.id.user_agreement_checkbox).isChecked = mIsCheck
        requireView().findViewById<CheckBox>(R.id.user_agreement_checkbox).setOnCheckedChangeListener { buttonView, isChecked ->
            mIsCheck = isChecked
            EventTrackAgent.onClick(buttonView)
        }
        requireView().findViewById<TextView>(R.id.user_agreement_text).movementMethod =
            LinkMovementMethod.getInstance()
        requireView().findViewById<TextView>(R.id.user_agreement_text).highlightColor =
            Color.TRANSPARENT
        requireView().findViewById<TextView>(R.id.user_agreement_text).text =
            VipUtils.getAgreementText(
                mActivity
            )
    }

    private fun initPrivilegeView(view: View) {
        val items = createPrivilegeData()
        if (items.isEmpty()) {
            return
        }
        val privilegeCount = layoutLineIdArray.size * layoutPrivilegeItemIdArray.size
        var itemIndex = 0
        val privilegeLineCount =
            layoutPrivilegeItemIdArray.size
        val itemDataCount = items.size
        for (i in 0 until privilegeCount) {
            // Filled slots always form a prefix, so itemIndex advances in step with i and items
            // are placed in list order.
            val lineIndex = i / privilegeLineCount
            val itemIndexInner = i % privilegeLineCount

            val lineView = view.findViewById<View>(
                layoutLineIdArray[lineIndex]
            )
            val itemView = lineView
                .findViewById<VipPrivilegeItemView>(
                    layoutPrivilegeItemIdArray[itemIndexInner]
                )
            val firstIndex =
                lineIndex * privilegeLineCount + itemIndexInner + 1
            if (firstIndex > itemDataCount) {
                if (itemIndexInner == 0) {
                    lineView.visibility = View.GONE
                }
                itemView.visibility = View.GONE
                continue
            }
            lineView.visibility = View.VISIBLE
            val item = items[itemIndex++]
            itemView.setItem(item)

            ///设置跳转逻辑
            itemView.setOnClickListener {
                //点击权益跳转到权益页
                JumpActivityUtil.openUrl(
                    activity,
                    AppUrlConfig.VipUrls.PRIVILEGE_URL + "&tabIndex=" + item.tabIndex,
                    null
                )

                EventTrackAgent.onClick(it)
            }

            //权益曝光
            StatisticsBinder.bindStatistical(
                itemView,
                DefaultItemStat("button", "privilege_page")
            )

        }
    }

    /**
     * titleList, desList, resIdList and locations are parallel lists joined by index.
     * createPrivilegeData walks resIdList.size entries, so the other three lists must be at least
     * that long.
     */
    private val titleList = listOf<String>(
        "免费读",
        "会员8折/年费7折",
        "每日礼包",
        "免广告",
        "分组云同步",
        "阅读背景/挂件",
        "粉丝特权",
        "专享免费",
        "身份铭牌",
        "免费补签",
        "1.4倍加速",
        "专属活动"
    )

    private val desList = listOf<String>(
        "全场会员书",
        "非会员书优惠",
        "书券/折扣券",
        "全场书籍",
        "书架",
        "专属装扮",
        "书友圈",
        "每周更新",
        "全平台通用",
        "每周1次",
        "成长等级",
        "领福利"
    )

    private val resIdList = listOf(
        R.drawable.ax_,
        R.drawable.axg,
        R.drawable.axa,
        R.drawable.axd,
        R.drawable.ax6,
        R.drawable.ax7,
        R.drawable.ax8,
        R.drawable.ax9,
        R.drawable.axc,
        R.drawable.axf,
        R.drawable.axb,
        R.drawable.axe
    )

    private val locations = listOf("0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11")


    /**
     * Together with layoutPrivilegeItemIdArray, this sets the grid capacity (6 × 2) that
     * initPrivilegeView iterates over.
     */
    private val layoutLineIdArray =
        listOf(
            R.id.layout_privilege_hor_2_line_0,
            R.id.layout_privilege_hor_2_line_1,
            R.id.layout_privilege_hor_2_line_2,
            R.id.layout_privilege_hor_2_line_3,
            R.id.layout_privilege_hor_2_line_4,
            R.id.layout_privilege_hor_2_line_5
        )

    private val layoutPrivilegeItemIdArray =
        listOf(
            R.id.layout_privilege_0,
            R.id.layout_privilege_1
        )

    /**
     * Builds one PrivilegeItem per icon, taking the title, description and location at the same
     * index.
     */
    private fun createPrivilegeData(): List<PrivilegeItem> {
        val items =
            ArrayList<PrivilegeItem>()
        val size = resIdList.size
        for (index in 0 until size) {
            val item = PrivilegeItem(
                resIdList[index],
                titleList[index],
                desList[index],
                locations[index]
            )
            items.add(item)
        }

        return items
    }

    /**
     * Nothing happens when no tier is selected. mOpenMonth is updated from the chosen tier before
     * either purchase path runs.
     */
    private fun tryOpenVip() {
        if (mQQOpenType == 1) {

            VipUtils.showToast(resources.getString(R.string.hu))
            return
        }

        if (mChargeItem != null) {
            val vipChargeItem = mChargeItem
            mOpenMonth = vipChargeItem!!.month
            val payType = vipChargeItem.payType
            val productId = vipChargeItem.productId
            val productName = vipChargeItem.productName
            val priceText = vipChargeItem.priceText
            val payUrl = vipChargeItem.payUrl
            val isAutoRenew = vipChargeItem.isAutoRenew
            val payTypeInside = vipChargeItem.payType
            val moneyText = vipChargeItem.moneyText
            // A value of 2 takes precedence over mQQOpenVipSwitcher.
            if (mYdMouthSwitch == 2) {
                JumpActivityUtil.goOpenVipWithMonths(
                    mActivity, mOpenMonth,
                    isAutoRenew, mPaySource, false
                )
            } else {
                // Values 0 and 2 build the same ChargeParams and pay directly; 1 opens the months
                // page; any other value makes the click do nothing.
                when (mQQOpenVipSwitcher) {
                    0 -> ChargeManager.pay(
                        mActivity, ChargeParams(
                            isAutoRenew, productId,
                            productName, priceText,
                            mOpenMonth, payUrl,
                            mPaySource, payTypeInside,
                            moneyText
                        )
                    )

                    1 -> JumpActivityUtil.goOpenVipWithMonths(
                        mActivity, mOpenMonth, isAutoRenew,
                        mPaySource, false
                    )

                    2 -> ChargeManager.pay(
                        mActivity, ChargeParams(
                            isAutoRenew, productId,
                            productName, priceText,
                            mOpenMonth, payUrl,
                            mPaySource, payTypeInside,
                            moneyText
                        )
                    )
                }
            }
        }
    }

    /**
     * Does nothing while no tier is selected. Otherwise it shows the tier's button text, falling
     * back to a fixed label, and shows or hides the tag. It then rebinds the click statistic to
     * the tier title.
     */
    private fun refreshButtonText() {
        if (mChargeItem != null) {
            if (mChargeItem?.buttonText.isNullOrEmpty()) {

                requireView().findViewById<TextView>(R.id.monthly_charge_open)
                    .text = "立即开通"

            } else {
                requireView().findViewById<TextView>(R.id.monthly_charge_open)
                    .text = mChargeItem!!.buttonText
            }
            if (mChargeItem!!.tagText.isNullOrEmpty()) {
                requireView().findViewById<TextView>(R.id.open_tag_tv)
                    .visibility = View.GONE
            } else {
                requireView().findViewById<TextView>(R.id.open_tag_tv)
                    .visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.open_tag_tv)
                    .text = mChargeItem!!.tagText

            }
            StatisticsBinder.bindStatistical(
                requireView().findViewById<TextView>(R.id.monthly_charge_open),
                DefaultItemStat(
                    "text",
                    mChargeItem!!.title
                )
            )
        }
    }


    /**
     * Must be called with the host activity before the request can report back. The loading dialog
     * is shown before the request starts, and every outcome of queryOpenVipConfig cancels it.
     */
    fun init(activity: Activity, paySource: String, callback: DataCallback<String>) {
        mActivity = activity
        this.callback = callback
        mPaySource = paySource
        showPorgress("正在加载...")

        queryOpenVipConfig()
    }


    /**
     * 查询开通月会员所需的参数
     */
    private fun queryOpenVipConfig() {
        // Network callbacks post their UI work through runUiThread. If the activity is finishing,
        // neither the callback nor progressCancel runs.
        val task = ReaderProtocolJSONTask()
        task.url = AppUrlConfig.ConfigUrls.OPEN_VIP_CONFIG_URL
        task.registerNetTaskListener(object : NetTaskListener {

            override fun onConnectionRecieveData(
                protocolTask: ReaderProtocolTask,
                response: String,
                time: Long
            ) {
                try {
                    val object1 = JSONObject(response)
                    // getInt throws when "code" is missing or not a number. The outer catch then
                    // reports failure with -100.
                    val rc = object1.getInt("code")
                    if (rc == 0) { // 正确的数据
                        // parseData runs on the callback's thread, before the UI hop. Success
                        // requires at least one parsed tier; a code of 0 with an empty config
                        // still reports failure.
                        parseData(object1)
                        if (mChargeItemList.size > 0) {
                            runUiThread(Runnable {
                                callback?.onSuccess(response, rc)
                                progressCancel()
                            })
                        } else {
                            runUiThread(Runnable {
                                callback?.onFailure(response, rc)
                                progressCancel()
                                VipUtils.showToast("出错了，请稍后重试")
                            })
                        }

                    } else { // 错误数据的处理
                        // The server's message is shown only for codes ErrorUtils accepts. The
                        // generic failure toast follows either way.
                        if (ErrorUtils.shouldShowMsg(rc)) {
                            try {
                                val msg = object1.optString("msg")
                                ErrorUtils.showMsg(0, msg)
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }

                        runUiThread(Runnable {
                            callback?.onFailure(response, rc)
                            progressCancel()
                            VipUtils.showToast("出错了，请稍后重试")
                        })
                    }

                } catch (e: Exception) {
                    e.printStackTrace()
                    runUiThread(Runnable {
                        // Parse failures and connection errors both report -100 together with the
                        // exception message.
                        callback?.onFailure(e.message, -100)
                        progressCancel()
                        VipUtils.showToast("出错了，请稍后重试")
                    })
                }

            }

            override fun onConnectionError(
                protocolTask: ReaderProtocolTask,
                e: Exception?
            ) {
                runUiThread(Runnable {
                    callback?.onFailure(e?.message, -100)
                    progressCancel()
                    VipUtils.showToast("出错了，请稍后重试")
                })
            }

        })
        ReaderTaskHandler.getInstance().addTask(task)
    }

    /**
     * The opt* calls turn missing fields into 0 or an empty string, which replaces the field
     * defaults. For example, a missing monthDiscount becomes 0, so the computed monthly saving
     * equals the full price. Missing descriptions leave savings_tip_2 hidden.
     */
    private fun parseData(object1: JSONObject) {
        balance = object1.optInt("balance")
        mQQOpenVipSwitcher = object1.optInt("switch")
        mYdMouthSwitch = object1.optInt("ydMouthSwitch")
        var userJson = object1.optJSONObject("userMonthInfo")
        if (userJson != null) {
            mQQOpenType = userJson.optInt("type")
        } else {
            mQQOpenType = 0
        }
        userOpenVipMinCost = object1.optDouble("minY", 0.0).toFloat()
        defaultMonthVipTip = object1.optString("bookMonthDesc")
        defaultYearVipTip = object1.optString("bookYearDesc")
        initOpenVipCost = object1.optInt("initOpenVipCost")
        yearDiscount = object1.optInt("yearDiscount")
        monthDiscount = object1.optInt("monthDiscount")
        val jsArr = object1.optJSONArray("config")
        if (jsArr != null) {
            // Each array element is parsed into a new ChargeItem and appended in array order. That
            // order becomes the tier order on screen.
            for (i in 0 until jsArr.length()) {
                val item1 = jsArr.optJSONObject(i)
                val chargeItem = ChargeItem()
                chargeItem.parseJson(item1)
                mChargeItemList.add(chargeItem)
            }
        }
    }

    /**
     * Silently drops the runnable when there is no activity or it is finishing.
     */
    private fun runUiThread(runnable: Runnable) {
        if (mActivity != null && !mActivity!!.isFinishing) {
            mActivity!!.runOnUiThread(runnable)
        }
    }

    /**
     * The dialog is built once. A later call shows it again with the message it was created with.
     * The back key cancels it and returns false, so the key event is not marked as consumed.
     */
    override fun showPorgress(message: String) {
        if (mActivity != null && !mActivity!!.isFinishing) {
            if (mProgressDialog == null) {
                mProgressDialog = LoadingDialog(mActivity!!)
                mProgressDialog?.setMessage(message)
                mProgressDialog!!
                    .setOnKeyListener(DialogInterface.OnKeyListener { dialog, keyCode, event ->
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            progressCancel()
                            return@OnKeyListener false
                        }
                        false
                    })
            }
            mProgressDialog!!.show()
        }
    }

    /**
     * Setting the field to null after cancelling lets showPorgress create a new dialog next time.
     * Exceptions from cancel are caught and printed.
     */
    fun progressCancel() {
        if (mActivity != null && !mActivity!!.isFinishing && mProgressDialog != null && mProgressDialog!!.isShowing) {
            try {
                mProgressDialog!!.cancel()
                mProgressDialog = null
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
    }

    private fun reload() {

        runUiThread(Runnable {
            (mActivity as? ReaderPageActivity)?.rebuildAfterOpenVip()
        })
    }


    /**
     * 查询会员状态
     */
    private fun checkVipState(c1: DataCallback<Boolean>) {
        val task = ReaderProtocolJSONTask()
        task.url = AppUrlConfig.ConfigUrls.OPEN_VIP_CONFIG_URL
        task.registerNetTaskListener(object : NetTaskListener {

            override fun onConnectionRecieveData(
                protocolTask: ReaderProtocolTask,
                response: String,
                time: Long
            ) {
                try {
                    val object1 = JSONObject(response)
                    val rc = object1.getInt("code")
                    if (rc == 0) { // 正确的数据
                        c1.onSuccess(object1.optBoolean("isVip"), rc)

                    }
                    try {
                        val showMsg = ErrorUtils.shouldShowMsg(rc)
                        if (showMsg) {
                            val msg = object1.getString("msg")
                            ErrorUtils.showMsg(0, msg)
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }

            override fun onConnectionError(
                protocolTask: ReaderProtocolTask,
                e: Exception?
            ) {
            }

        })
        ReaderTaskHandler.getInstance().addTask(task)
    }

    /**
     * Unregisters the receiver after the normal dismiss.
     */
    override fun dismiss() {
        super.dismiss()
        mOpenVipReceiver?.let { ri ->
            mActivity?.let { a ->
                LocalBroadcastManager.getInstance(a).unregisterReceiver(ri)
            }
        }
    }

    private fun registerOpenVipActionReceiver() {

    }

    /**
     * Holds a copy of the tiers and the selected position. It acts as the single click listener
     * for every item view and finds the position from a view tag.
     */
    private class MonthlyChargeAdapter :
        RecyclerView.Adapter<RecyclerView.ViewHolder>(), View.OnClickListener {
        private val mItems: MutableList<ChargeItem> = ArrayList()
        /**
         * Starts at 0, matching the tier that initMonthConfig selects by default.
         */
        private var mSelectedPosition = 0
        /**
         * Only replaces the data. The caller must notify the adapter afterwards.
         */
        fun setItems(list: List<ChargeItem>) {
            mItems.clear()
            mItems.addAll(list)
        }

        private var mOnItemClickListener: OnItemClickListener? = null

        override fun onCreateViewHolder(
            viewGroup: ViewGroup,
            i: Int
        ): RecyclerView.ViewHolder {
            return createMonthlyItemHolder(viewGroup, i)
        }

        override fun onBindViewHolder(
            viewHolder: RecyclerView.ViewHolder,
            i: Int
        ) {
            bindMonthlyItem(viewHolder as MonthlyItemViewHolder, i)
        }

        fun createMonthlyItemHolder(
            viewGroup: ViewGroup,
            i: Int
        ): MonthlyItemViewHolder {
            val itemView = LayoutInflater.from(
                viewGroup.context
            ).inflate(R.layout.monthly_charge_item_layout, viewGroup, false)
            // Every item view shares this adapter as its listener, so onClick relies on the tag to
            // know which position was tapped.
            itemView.setOnClickListener(this)
            return MonthlyItemViewHolder(itemView)
        }

        fun bindMonthlyItem(viewHolder: MonthlyItemViewHolder, i: Int) {
            // The last item hides its divider, and only mSelectedPosition binds as selected.
            viewHolder.bind(mItems[i], i, mSelectedPosition == i, i == itemCount - 1)
            // The tag is refreshed on each bind, so a recycled view always carries its current
            // position.
            viewHolder.itemView.setTag(R.string.a7w, i)
        }

        override fun getItemCount(): Int {
            return mItems.size
        }

        /**
         * A missing or non-Int tag falls back to index 0. The listener receives the old selection
         * before mSelectedPosition moves to the new index.
         */
        override fun onClick(view: View) {
            val index = try {
                view.getTag(R.string.a7w) as Int
            } catch (e: Exception) {
                e.printStackTrace()
                0
            }
            if (mOnItemClickListener != null) {
                mOnItemClickListener!!.onItemClick(view, mSelectedPosition, index)
            }
            mSelectedPosition = index
            EventTrackAgent.onClick(view)
        }

        fun setOnItemClickListener(onItemClickListener: OnItemClickListener) {
            mOnItemClickListener = onItemClickListener
        }

        interface OnItemClickListener {
            fun onItemClick(view: View?, beforeIndex: Int, index: Int)
        }
    }

    private class MonthlyItemViewHolder(view: View) :
        RecyclerView.ViewHolder(view) {
        private val title: TextView
        private val money: TextView
        private val intro: TextView
        private val tag: TextView
        private val divider: View
        private val container: View

        init {
            divider = view.findViewById(R.id.divider)
            title = view.findViewById(R.id.monthly_charge_item_title)
            money = view.findViewById(R.id.monthly_charge_item_money)
            intro = view.findViewById(R.id.monthly_charge_item_intro)
            tag = view.findViewById(R.id.monthly_charge_item_tag)
            container = view.findViewById(R.id.monthly_charge_item_container)
            // Limits the tag text to 11 characters.
            tag.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(11))
            container.setBackgroundResource(R.drawable.p0)
        }

        fun bind(
            item: ChargeItem,
            position: Int,
            selected: Boolean,
            last: Boolean
        ) {
            // The selected state drives the item's state-based background (p0).
            itemView.isSelected = selected
            divider.visibility = if (last) View.GONE else View.VISIBLE
            title.text = item.title
            money.text = item.moneyText
            intro.text = item.intro
            if (TextUtils.isEmpty(item.intro)) {
                intro.visibility = View.GONE
            } else {
                intro.visibility = View.VISIBLE
                // Strike-through is explicitly set or cleared because holders are recycled. A flag
                // left from a previous item would otherwise carry over.
                if (item.isStrikeThrough) {
                    intro.paintFlags = intro.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
                } else {
                    intro.paintFlags = intro.paintFlags and Paint.STRIKE_THRU_TEXT_FLAG.inv()
                }
                intro.text = item.intro
            }
            // Only the first tag is shown. Type 2 gets the e1 background with #E7C67F text; any
            // other type gets e2 with white text.
            val tagList: List<ChargeItem.Tag>? = item.tags
            if (tagList != null && tagList.isNotEmpty()) {
                tag.visibility = View.VISIBLE
                val tg = tagList[0]
                if (tg.type == 2) {
                    tag.setBackgroundResource(R.drawable.e1)
                    tag.setTextColor(Color.parseColor("#E7C67F"))
                } else {
                    tag.setBackgroundResource(R.drawable.e2)
                    tag.setTextColor(Color.parseColor("#FFFFFF"))
                }
                tag.text = tg.text
            } else {
                tag.visibility = View.GONE
            }
        }
    }

    /**
     * Delegates to ProgressUtils with this fragment as the host.
     */
    fun showProgress(progress: Int) {
        ProgressUtils.setProgress(this, progress)
    }

}
