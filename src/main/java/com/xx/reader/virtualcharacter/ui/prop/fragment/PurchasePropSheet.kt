/*
 * Shows a bottom sheet where the user picks a prop and a quantity, then either buys it or first
 * goes to recharge when the total exceeds the balance. create packs the arguments into a Bundle,
 * createView inflates the layout and calls initView to read them back, and onViewCreated calls
 * onRefresh, which loads the goods detail from the shared DreamEnergyViewModel and hands it to
 * setPropInfo. The fields price, totalPrice, balance, goodsId and canBuy are state shared by
 * setPropInfo, the list item clicks and the NumberPlusView callbacks, which also rebind the right
 * button to doPurchase or goCharge. goCharge sets isBackFromCharge so that onResume retries the
 * purchase once on return, and results go to the OnPurchaseListener.
 */
package com.xx.reader.virtualcharacter.ui.prop.fragment

import android.graphics.Paint
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.Toast
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import com.airbnb.lottie.LottieAnimationView
import com.bumptech.glide.Glide
import com.qq.reader.common.stat.spider.AppStaticButtonStat
import com.qq.reader.common.utils.LottieUtil
import com.qq.reader.common.utils.NetWorkUtil
import com.qq.reader.component.logger.Logger
import com.qq.reader.statistics.EventTrackAgent
import com.qq.reader.statistics.StatisticsBinder
import com.qq.reader.statistics.data.DataSet
import com.qq.reader.view.ReaderToast
import com.xx.pay.activity.PayLevelActivity
import com.xx.reader.api.listener.IOnItemClickListener
import com.xx.reader.common.ui.widget.AbstractBottomSheet
import com.xx.reader.virtualcharacter.databinding.VcDialogPuchasePropBinding
import com.xx.reader.virtualcharacter.ui.prop.adapter.PurchasePropAdapter
import com.xx.reader.virtualcharacter.ui.prop.model.GoodDetailModel
import com.xx.reader.virtualcharacter.ui.prop.model.GoodsModel
import com.xx.reader.virtualcharacter.ui.prop.view.NumberPlusView
import com.xx.reader.virtualcharacter.ui.prop.viewmodel.DreamEnergyViewModel
import com.ixlefen.baseutil.YWDeviceUtil
import com.ixlefen.baseutil.YWResUtil
import com.ixlefen.baseutil.toDimensionInt
import org.json.JSONException
import org.json.JSONObject
import java.io.Serializable
import kotlin.math.min

/**
 * Bottom sheet whose content view comes from createView; the header, drag behaviour and statistics
 * collection come from AbstractBottomSheet.
 */
class PurchasePropSheet : AbstractBottomSheet() {

    companion object {
        private const val TAG = "PurchasePropSheet"
        const val BUNDLE_KEY_OF_SPU_ID = "bundle_key_of_spu_id"
        private const val BUNDLE_MAX_NUM = "bundle_max_num"
        private const val BUNDLE_SOURCE = "bundle_source"
        private const val BUNDLE_ROOM_ID = "bundle_room_id"
        private const val BUNDLE_CHARACTER_ID = "bundle_character_id"
        /**
         * Returns the same constant used as the log tag in this class.
         */
        fun getTag(): String {
            return TAG
        }

        /**
         * Every argument except the listener goes into the Bundle and is read back in initView;
         * the listener is set directly as a field. A maxNum of 0 means the caller sets no cap, so
         * setPropInfo falls back to the server's restrictedNum.
         */
        fun create(
            spuId: String?,
            maxNum: Int = 0,
            source: String,
            roomId: String? = null,
            characterId: String? = null,
            onPurchaseListener: OnPurchaseListener
        ): PurchasePropSheet {
            val propSheet = PurchasePropSheet()
            propSheet.onPurchaseListener = onPurchaseListener
            val bundle = Bundle()
            bundle.putString(BUNDLE_KEY_OF_SPU_ID, spuId)
            bundle.putInt(BUNDLE_MAX_NUM, maxNum)
            bundle.putString(BUNDLE_SOURCE, source)
            bundle.putString(BUNDLE_ROOM_ID, roomId)
            bundle.putString(BUNDLE_CHARACTER_ID, characterId)
            propSheet.arguments = bundle
            return propSheet
        }
    }

    /**
     * Scoped to the activity, so every fragment of that activity gets the same
     * DreamEnergyViewModel instance; lazy, so requireActivity runs only on first use, after the
     * fragment is attached.
     */
    private val viewModel by lazy {
        ViewModelProvider(requireActivity())[DreamEnergyViewModel::class.java]
    }

    private var spuId: String? = null
    private var maxNum: Int = 0
    private var source: String? = null
    private var roomId: String? = null
    private var characterId: String? = null
    private var goodsId: Long? = null
    /**
     * Unit price of the selected goods: its discountPrice when non-zero, otherwise its price.
     */
    private var price: Int = 0
    /**
     * Kept as price × quantity; setPropInfo and item clicks recompute it, while onAdd and
     * onSubtract only add or subtract one unit price.
     */
    private var totalPrice: Int = 0
    private var onPurchaseListener: OnPurchaseListener? = null
    private var binding: VcDialogPuchasePropBinding? = null
    private var purchasePropAdapter: PurchasePropAdapter? = null
    private var loadingView: LottieAnimationView? = null

    /**
     * Balance from the last goods detail loaded; compared against totalPrice to choose between
     * buying and recharging.
     */
    private var balance: Int = 0
    /**
     * Lazy, so source is read on first access, which happens in setPropInfo or a quantity
     * callback, both after initView has filled source.
     */
    private val purchaseConfirmText by lazy {
        if (source == "setimg") {
            "购买并使用"
        } else {
            "确认购买"
        }
    }
    private val chargePurchaseConfirmText by lazy {
        if (source == "setimg") {
            "充值并购买使用"
        } else {
            "充值并购买"
        }
    }
    /**
     * Set by goCharge just before the recharge screen opens and cleared by onResume, which then
     * retries the purchase once.
     */
    private var isBackFromCharge = false
    /**
     * Mirrors the server's canBuy; while false, the quantity callbacks leave the disabled right
     * button alone.
     */
    private var canBuy = true
    /**
     * Called from createView, so spuId and the other arguments are already set when onViewCreated
     * checks spuId.
     */
    private fun initView() {
        arguments?.let {
            spuId = it.getString(BUNDLE_KEY_OF_SPU_ID)
            maxNum = it.getInt(BUNDLE_MAX_NUM)
            source = it.getString(BUNDLE_SOURCE)
            roomId = it.getString(BUNDLE_ROOM_ID)
            characterId = it.getString(BUNDLE_CHARACTER_ID)
        }

        headIconVisible(true)
        headBodyVisible(false)
        headGravity(Gravity.CENTER)
        headTitle?.text = "购买道具"
        headIcon?.setOnClickListener {
            dismissAllowingStateLoss()
            EventTrackAgent.onClick(it)
        }

        enableDraggable(false)

        binding?.leftText?.setOnClickListener {
            dismissAllowingStateLoss()
            EventTrackAgent.onClick(it)
        }

        binding?.rightLoading?.setProgressBarTintColor(YWResUtil.getColor(context,
            com.xx.reader.virtualcharacter.R.color.vc_create_primary))

        // Example: price 30, quantity 2, totalPrice 60, balance 70; onAdd makes it 90 > 70, so the
        // button switches to the recharge text and goCharge; onSubtract brings it back to 60 ≤ 70
        // and to doPurchase.
        binding?.numberPlusView?.setOnClickListener(object : NumberPlusView.OnClickListener {
            override fun onAdd() {
                totalPrice += price
                binding?.totalPriceText?.text = totalPrice.toString()
                if (canBuy && totalPrice > balance) {
                    binding?.rightText?.text = chargePurchaseConfirmText
                    binding?.rightText?.setOnClickListener {
                        goCharge()
                        EventTrackAgent.onClick(it)
                    }
                }
            }

            override fun onSubtract() {
                totalPrice -= price
                binding?.totalPriceText?.text = totalPrice.toString()
                if (canBuy && totalPrice <= balance) {
                    binding?.rightText?.text = purchaseConfirmText
                    binding?.rightText?.setOnClickListener {
                        doPurchase()
                        EventTrackAgent.onClick(it)
                    }
                }
                // Binds the exposure statistic on every subtract, whichever text the button ends
                // up showing.
                StatisticsBinder.bindStatistical(binding?.rightText, AppStaticButtonStat("prop_show_buy", buildX5Json(spuId ?: "")))
            }

        })
    }

    /**
     * Builds the x5 payload for statistics; a null roomId or characterId is written as "", and a
     * JSONException is only logged, with the string of whatever was put so far returned.
     */
    private fun buildX5Json(spuId: String): String {
        val jsonObject = JSONObject()
        try {
            jsonObject.put("spuid", spuId)
            jsonObject.put("source", source)
            jsonObject.put("room_id", roomId ?: "")
            jsonObject.put("character_id", characterId ?: "")
        } catch (e: JSONException) {
            Logger.w(TAG, "buildX5Json failed.")
        }
        return jsonObject.toString()
    }
    /**
     * Does nothing without a network or while goodsId is null, i.e. no goods has been chosen yet.
     * The request carries goodsId, the current quantity (0 if the view is gone) and totalPrice.
     * The spinner is shown right after the observer is registered and hidden on each result.
     */
    private fun doPurchase() {
        if (!NetWorkUtil.isNetworkConnected(context)) {
            ReaderToast.makeTextWithMessage(context, "网络异常请重试", Toast.LENGTH_SHORT).show()
            return
        }
        goodsId?.let { goodsId ->
            viewModel.purchaseProp(goodsId, binding?.numberPlusView?.currentNumber ?: 0, totalPrice).observe(viewLifecycleOwner) {
                if (it.code == 0) {
                    // On success the listener gets the result data and the sheet closes.
                    onPurchaseListener?.onPurchaseSucceeded(it.data)
                    dismissAllowingStateLoss()
                } else {
                    // On failure the goods detail is loaded again so price, balance and limits
                    // shown match the server before the user retries; the toast and the failure
                    // callback run without waiting for that reload.
                    viewModel.getGoodsDetail(spuId!!).observe(viewLifecycleOwner) { result ->
                        if (result.code == 0) { // 重新获取到数据后刷新UI
                            // createView fixed the root height, so the root is switched to wrap
                            // content once real data is there.
                            val layoutParams = binding?.root?.layoutParams
                            layoutParams?.height = ViewGroup.LayoutParams.WRAP_CONTENT
                            layoutParams?.width = ViewGroup.LayoutParams.MATCH_PARENT
                            binding?.root?.layoutParams = layoutParams
                            setPropInfo(result.data)
                        } else { // 数据获取失败，显示error状态
                            binding?.loadingView?.visibility = View.GONE
                            binding?.emptyView?.visibility = View.VISIBLE
                            binding?.emptyView?.setButton { onRefresh() }
                        }
                    }
                    ReaderToast.makeTextWithMessage(context, it.msg.toString(),Toast.LENGTH_SHORT).show()
                    onPurchaseListener?.onPurchaseFailed(it.msg)
                }
                // Runs for both outcomes, so the spinner never stays after a response.
                binding?.rightLoading?.hide()
            }
            binding?.rightLoading?.show()
        }
    }

    /**
     * Needs a network too; the flag is set before the activity starts so that onResume, on coming
     * back, calls doPurchase.
     */
    private fun goCharge() {
        if (!NetWorkUtil.isNetworkConnected(context)) {
            ReaderToast.makeTextWithMessage(context, "网络异常请重试", Toast.LENGTH_SHORT).show()
            return
        }
        isBackFromCharge = true
        PayLevelActivity.start(activity, "cz003", true)
    }

    /**
     * Hides the content, shows the loading animation and loads the goods detail. spuId must be
     * non-null, which onViewCreated checks before the first call. On failure the empty view's
     * button calls onRefresh again, so the user can retry any number of times.
     */
    internal fun onRefresh() {
        binding?.contentLayout?.visibility = View.GONE
        showLoading()
        viewModel.getGoodsDetail(spuId!!).observe(viewLifecycleOwner) {
            if (it.code == 0) { // 获取到数据后刷新UI
                val layoutParams = binding?.root?.layoutParams
                layoutParams?.height = ViewGroup.LayoutParams.WRAP_CONTENT
                layoutParams?.width = ViewGroup.LayoutParams.MATCH_PARENT
                binding?.root?.layoutParams = layoutParams
                setPropInfo(it.data)
            } else { // 数据获取失败，显示error状态
                binding?.loadingView?.visibility = View.GONE
                binding?.emptyView?.visibility = View.VISIBLE
                binding?.emptyView?.setButton { onRefresh() }
            }
        }
    }

    /**
     * Returns without touching the UI when the model or its goodsList is null, leaving the loading
     * view as it is. One goods shows the single layout; any other count shows the list.
     */
    private fun setPropInfo(goodDetailModel: GoodDetailModel?) {
        goodDetailModel ?: return
        val goodsModels = goodDetailModel.goodsList ?: return
        binding?.contentLayout?.visibility = View.VISIBLE
        binding?.loadingView?.visibility = View.GONE
        binding?.titleText?.text = goodDetailModel.title
        binding?.descText?.text = goodDetailModel.desc
        binding?.logoImage?.let { Glide.with(requireContext()).load(goodDetailModel.logo).into(it) }
        binding?.periodText?.text = "有效期：${goodDetailModel.validityPeriod}"
        if (goodDetailModel.goodsList?.size == 1) {
            binding?.divider?.visibility = View.VISIBLE
            binding?.singleLayout?.visibility = View.VISIBLE
            binding?.propRecyclerView?.visibility = View.GONE
            val goodsModel = goodDetailModel.goodsList!![0]
            // With a single goods it is selected at once, so doPurchase has a goodsId without any
            // click.
            goodsId = goodsModel.goodsId
            // 折扣价不为0时按折扣价计算，并划掉原价
            if (goodsModel.discountPrice != 0) {
                binding?.priceText?.text = "原价${goodsModel.price}币"
                binding?.priceText?.paint?.flags = Paint.STRIKE_THRU_TEXT_FLAG
                binding?.discountPriceText?.text = goodsModel.discountPrice.toString()
                price = goodsModel.discountPrice!!
            } else {
                binding?.discountPriceText?.text = goodsModel.price.toString()
                price = goodsModel.price!!
            }
            // Uses whatever quantity NumberPlusView shows at this moment, e.g. discount price 12 ×
            // 3 gives 36.
            totalPrice = price * (binding?.numberPlusView?.currentNumber ?: 0)
            binding?.totalPriceText?.text = totalPrice.toString()
        } else {
            binding?.divider?.visibility = View.GONE
            binding?.singleLayout?.visibility = View.GONE
            binding?.propRecyclerView?.visibility = View.VISIBLE

            // A new adapter is made on each call, so a reload replaces the list and its click
            // listener.
            purchasePropAdapter = context?.let {
                PurchasePropAdapter(it)
            }
            binding?.propRecyclerView?.adapter = purchasePropAdapter
            // Clicking an item makes it the selected goods: price, goodsId and totalPrice are
            // recomputed and the button is rebound to purchase or recharge from the new total.
            purchasePropAdapter?.setItemClickListener(object : IOnItemClickListener<GoodsModel> {
                override fun onItemClick(data: GoodsModel?) {
                    data ?: return
                    price = (if (data.discountPrice != 0) {
                        data.discountPrice!!
                    } else {
                        data.price!!
                    })
                    goodsId = data.goodsId
                    totalPrice = price * (binding?.numberPlusView?.currentNumber ?: 0)
                    binding?.totalPriceText?.text = totalPrice.toString()
                    if (totalPrice > balance) {
                        binding?.rightText?.text = chargePurchaseConfirmText
                        binding?.rightText?.setOnClickListener {
                            goCharge()
                            EventTrackAgent.onClick(it)
                        }
                    } else {
                        binding?.rightText?.text = purchaseConfirmText
                        binding?.rightText?.setOnClickListener {
                            doPurchase()
                            EventTrackAgent.onClick(it)
                        }
                        StatisticsBinder.bindStatistical(binding?.rightText, AppStaticButtonStat("prop_show_buy", buildX5Json(spuId ?: "")))
                    }
                    // Redraws every row after a selection.
                    purchasePropAdapter?.notifyDataSetChanged()
                }
            })
            binding?.propRecyclerView?.layoutManager = LinearLayoutManager(context)
            // Preselects the first item with recMark true; if there is none, price and goodsId
            // keep their earlier values (0 and null at first), so the total shows 0 and doPurchase
            // does nothing until an item is clicked.
            goodsModels.find { it.recMark == true }?.let {

                price = (if (it.discountPrice != 0) {
                    it.discountPrice!!
                } else {
                    it.price!!
                })
                goodsId = it.goodsId
            }
            totalPrice = price * (binding?.numberPlusView?.currentNumber ?: 0)
            binding?.totalPriceText?.text = totalPrice.toString()
            purchasePropAdapter?.setData(goodsModels)

            // 列表高度不超过屏幕可用高度
            binding?.scrollView?.post {
                val layoutParams = binding?.scrollView?.layoutParams
                // Posted so the scroll view has been measured; its height is capped at the screen
                // height minus the status bar and minus 250 converted by toDimensionInt.
                layoutParams?.height = min(binding?.scrollView?.height ?: 0, YWDeviceUtil.getScreenHeight() - YWDeviceUtil.getStatusBarHeight() - 250.toDimensionInt())
                binding?.scrollView?.layoutParams = layoutParams
            }
        }
        // Quantity cap: when buyable, a positive maxNum from the caller wins, else a positive
        // restrictedNum, else NumberPlusView keeps its own limit; when not buyable, a
        // restrictedNum of 0 gives a cap of 1. Example: canBuy true, maxNum 0, restrictedNum 5
        // gives a cap of 5.
        if (goodDetailModel.canBuy == true) {
            if (maxNum > 0) {
                binding?.numberPlusView?.setMax(maxNum)
            } else {
                if (goodDetailModel.restrictedNum!! > 0) {
                    binding?.numberPlusView?.setMax(goodDetailModel.restrictedNum!!)
                }
            }
        } else {
            if (goodDetailModel.restrictedNum!! == 0) {
                binding?.numberPlusView?.setMax(1)
            } else {
                binding?.numberPlusView?.setMax(goodDetailModel.restrictedNum!!)
            }
        }
        binding?.limitDesText?.text = goodDetailModel.restrictedDescription
        binding?.balanceText?.text = "余额 ${goodDetailModel.balance}云舟币"
        // Read after the price block, so the comparison below uses the totalPrice just computed
        // for the selected goods.
        balance = goodDetailModel.balance!!
        // Not buyable: the server's buyButtonText is shown on a disabled background and the button
        // is made non-clickable; canBuy false also stops the quantity callbacks from rebinding it.
        if (goodDetailModel.canBuy == false) {
            canBuy = false
            binding?.rightText?.text = goodDetailModel.buyButtonText
            binding?.rightText?.setBackground(YWResUtil.getDrawable2(context, com.xx.reader.virtualcharacter.R.drawable.bg_disable_surface_button_dp8))
            binding?.rightText?.isClickable = false
            binding?.rightText?.setTextColor(YWResUtil.getColor(context, com.xx.reader.virtualcharacter.R.color.disabled_content))
        } else {
            canBuy = true
            binding?.rightText?.setBackground(YWResUtil.getDrawable2(context, com.xx.reader.virtualcharacter.R.drawable.bg_primary_surface_emphasis_dp8))
            // A total exactly equal to the balance still counts as affordable and goes to
            // doPurchase.
            if (balance < totalPrice) {
                binding?.rightText?.text = chargePurchaseConfirmText
                binding?.rightText?.setOnClickListener {
                    goCharge()
                    EventTrackAgent.onClick(it)
                }
            } else {
                binding?.rightText?.text = purchaseConfirmText
                binding?.rightText?.setOnClickListener {
                    doPurchase()
                    EventTrackAgent.onClick(it)
                }
                StatisticsBinder.bindStatistical(binding?.rightText, AppStaticButtonStat("prop_show_buy", buildX5Json(spuId ?: "")))
            }
            binding?.rightText?.isClickable = true
            binding?.rightText?.setTextColor(YWResUtil.getColor(context, com.xx.reader.virtualcharacter.R.color.content_on_emphasis))
        }
    }

    /**
     * Makes the binding's loading view visible and starts its animation.
     */
    private fun showLoading() {
        binding?.loadingView?.visibility = View.VISIBLE
        LottieUtil.applyLoadingAnimation(context, loadingView)
        binding?.loadingView?.playAnimation()
    }

    /**
     * Adds this sheet's page id and the x5 payload to the statistics the base class collects.
     */
    override fun collect(set: DataSet?) {
        super.collect(set)
        set?.put("pdid", "prop_page_layer_buy")
        set?.put("x2", "1")
        set?.put("x5", buildX5Json(spuId ?: ""))
    }

    override fun createView(parentView: FrameLayout): View? {
        val layoutInflater = LayoutInflater.from(context)
        binding = VcDialogPuchasePropBinding.inflate(layoutInflater, null, false)
        // Starts at a fixed height of 364 converted by toDimensionInt, until a successful load
        // switches the root to wrap content.
        binding?.root?.setLayoutParams(ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 364.toDimensionInt()))
        initView()
        return binding?.root
    }

    /**
     * The flag is cleared before doPurchase so a later resume does not buy again; the retry uses
     * the balance and total from before the recharge.
     */
    override fun onResume() {
        super.onResume()
        if (isBackFromCharge) {
            isBackFromCharge = false
            doPurchase()
        }
    }

    /**
     * Without a spuId nothing is loaded and the sheet stays in its initial state.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        spuId ?: return
        onRefresh()
    }

    /**
     * Implemented by the caller passed to create; onPurchaseFailed gets the server's message,
     * which may be null.
     */
    interface OnPurchaseListener {
        fun onPurchaseSucceeded(result: PurchaseGoodResult?)
        fun onPurchaseFailed(message: String?)
    }

    /**
     * Serializable, so it can be put into a Bundle or an Intent.
     */
    data class PurchaseGoodResult(
        val grantText: String?,
        val grantImg: String?,
        val propIdList: List<String>,
    ) : Serializable
}
