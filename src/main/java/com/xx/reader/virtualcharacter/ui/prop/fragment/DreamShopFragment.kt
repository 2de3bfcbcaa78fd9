/*
 * Shows a three-column grid of shop goods fetched page by page from DreamEnergyViewModel. Tapping
 * a good opens either a detail sheet or a purchase sheet. initView reads the arguments and is
 * called from onCreateView, so comeFromChat is already set when onViewCreated requests the first
 * page. Scrolling to the last item appends the next page. A true value in the view model's
 * pendingState, posted after a successful purchase or detail action, reloads from page one.
 */
package com.xx.reader.virtualcharacter.ui.prop.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.StringRes
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.qq.reader.activity.ReaderBaseFragment
import com.qq.reader.common.stat.spider.AppStaticPageStat
import com.qq.reader.common.utils.NetWorkUtil
import com.qq.reader.component.logger.Logger
import com.qq.reader.statistics.StatisticsBinder
import com.qq.reader.view.ProgressDialogHelper
import com.xx.reader.api.listener.IOnItemClickListener
import com.xx.reader.common.ui.widget.CommonEmptyView
import com.xx.reader.virtualcharacter.R
import com.xx.reader.virtualcharacter.ui.prop.adapter.DreamShopAdapter
import com.xx.reader.virtualcharacter.ui.prop.model.DreamEnergy
import com.xx.reader.virtualcharacter.ui.prop.model.GoodModel
import com.xx.reader.virtualcharacter.ui.prop.model.PropModel
import com.xx.reader.virtualcharacter.ui.prop.viewmodel.DreamEnergyViewModel
import com.ixlefen.baseutil.YWCommonUtil
import com.ixlefen.baseutil.YWDeviceUtil

class DreamShopFragment : ReaderBaseFragment() {

    /**
     * Obtained from the activity's ViewModelProvider, so pendingState is shared with other users
     * of the same activity's provider.
     */
    private val viewModel: DreamEnergyViewModel by lazy {
        ViewModelProvider(requireActivity()).get(DreamEnergyViewModel::class.java)
    }
    private var rvDream: RecyclerView? = null
    private var dreamShopAdapter: DreamShopAdapter? = null
    private var emptyView: CommonEmptyView? = null

    /**
     * Selects the "chat" or "market" source for the sheets, the statistics page name and the fetch
     * flag. It is set from the arguments in initView.
     */
    private var comeFromChat: Boolean = false
    /**
     * Last page requested. It is reset to 1 on the first load and on each reload, and raised by
     * loadMoreResult.
     */
    private var pageNum = 1
    /**
     * Stops scroll events that fire while a page is in flight from starting extra requests.
     */
    private var isLoadingMore = false

    /**
     * Shared by every PurchasePropSheet this fragment opens. On success it posts true to
     * pendingState, which the observer in initView turns into a reload from page one, and shows
     * the success dialog with the grant text and image.
     */
    private val onPurchaseListener = object : PurchasePropSheet.OnPurchaseListener {
        override fun onPurchaseSucceeded(result: PurchasePropSheet.PurchaseGoodResult?) {
            // postValue delivers on the main thread later, so the reload runs after this callback
            // has returned.
            viewModel.pendingState.postValue(true)
            PropSuccessDialog(requireActivity()).apply {
                setText3(result?.grantText)
                setImageUrl(result?.grantImg)
                setPurchaseVisible(true)
            }.show()
        }

        override fun onPurchaseFailed(errMsg: String?) {

        }
    }

    companion object {
        private const val BUNDLE_COME_FROM_CHAT = "bundle_come_from_chat"
        private const val BUNDLE_ROOM_ID = "bundle_room_id"
        private const val BUNDLE_CHARACTER_ID = "bundle_character_id"
        const val TAG = "DreamShopFragment"

        /**
         * Stores the three values in the arguments Bundle. roomId and characterId may be null and
         * are passed on to the adapter and sheets unchanged.
         */
        fun newInstance(
            comeFromChat: Boolean,
            roomId: String?,
            characterId: String?
        ): DreamShopFragment {
            return DreamShopFragment().apply {
                arguments = Bundle().apply {
                    putBoolean(BUNDLE_COME_FROM_CHAT, comeFromChat)
                    putString(BUNDLE_ROOM_ID, roomId)
                    putString(BUNDLE_CHARACTER_ID, characterId)
                }
            }
        }
    }

    private fun initView(rootView: View) {
        // Falls back to false when no arguments were supplied.
        comeFromChat = arguments?.getBoolean(BUNDLE_COME_FROM_CHAT, false) ?: false
        val roomId = arguments?.getString(BUNDLE_ROOM_ID)
        val characterId = arguments?.getString(BUNDLE_CHARACTER_ID)
        emptyView = rootView.findViewById<CommonEmptyView>(R.id.empty_view).also {
            // The retry button does nothing while offline. When online it refetches page one,
            // which on success also swaps the empty view for the grid.
            it?.setButton {
                if (!NetWorkUtil.isNetworkAvailable(context)) {
                    return@setButton
                }
                reloadResult(null)
            }
        }
        rvDream = rootView.findViewById(R.id.rv_dream_shop)
        // Only outside chat do the grid and empty view get fixed heights. In chat the layout's own
        // heights are kept. Example: a 2400px screen with an 80px status bar at density 3 gives
        // 2400 - 80 - 330 = 1990px for the grid.
        if (!comeFromChat){
            val layoutParams = rvDream?.layoutParams
            if (layoutParams != null){
                // 高度 = 屏幕高度 - 状态栏高度 - 110dp
                layoutParams.height = YWDeviceUtil.getScreenHeight() - YWDeviceUtil.getStatusBarHeight() - YWCommonUtil.dpToPx(110f)
            }
            rvDream?.layoutParams = layoutParams
            val emptyLp = emptyView?.layoutParams
            if (emptyLp != null){
                // 高度 = 屏幕高度 - 状态栏高度 - 260dp
                emptyLp.height = YWDeviceUtil.getScreenHeight() - YWDeviceUtil.getStatusBarHeight() - YWCommonUtil.dpToPx(260f)
            }
            emptyView?.layoutParams = emptyLp
        }
        // GridLayoutManager extends LinearLayoutManager, which the cast in the scroll listener
        // relies on.
        rvDream?.layoutManager = GridLayoutManager(context, 3)
        dreamShopAdapter = context?.let { DreamShopAdapter(it, roomId, characterId) }?.apply {
            setItemClickListener(object : IOnItemClickListener<GoodModel> {
                override fun onItemClick(data: GoodModel?) {
                    // goodsType 为 -1 的商品打开详情面板
                    if (data?.goodsType == -1) {
                        // Builds the detail sheet's model from the good. The period fields and
                        // inUse are set to fixed values rather than copied from it.
                        val propModel = PropModel().apply {
                            propId = data.spuId
                            goodsType = data.goodsType
                            title = data.title
                            desc = data.desc
                            periodOfTime = null
                            periodTag = false
                            periodOfUse = data.periodOfUse
                            acqMethod = data.acqMethod
                            effectiveDesc = data.effectiveDesc
                            logo = data.logo
                            largeLogo = data.largeLogo
                            inUse = false
                        }
                        activity?.supportFragmentManager?.let {
                            GoodDetailSheet.newInstance(
                                propModel,
                                if (comeFromChat) "chat" else "market", roomId, characterId
                            ).apply {
                                // A successful action in the detail sheet triggers the same
                                // pendingState reload as a purchase.
                                successCallback = {
                                    viewModel.pendingState.postValue(true)
                                }
                            }.show(it, GoodDetailSheet.getTag())
                        }
                    }
                    else{
                        // 其他商品打开购买面板
                        if (data?.spuId == null) return
                        // A good with a null spuId opens nothing. Otherwise the purchase sheet
                        // gets the same source label as the detail sheet.
                        val from = if (comeFromChat) "chat" else "market"
                        activity?.supportFragmentManager?.let {
                            PurchasePropSheet.create(
                                data.spuId!!,
                                source = from, roomId = roomId, characterId = characterId, onPurchaseListener = onPurchaseListener
                            )
                                .show(it, PurchasePropSheet.getTag())
                        }
                    }
                }
            })
        }
        rvDream?.adapter = dreamShopAdapter
        rvDream?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                val layoutManager =
                    recyclerView.layoutManager as LinearLayoutManager
                val lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition()
                // Fires on every scroll event while the last item is visible, not just once, and
                // isLoadingMore filters out the repeats. Example: with 30 items loaded it triggers
                // whenever position 29 is visible.
                if (lastVisibleItemPosition != RecyclerView.NO_POSITION && lastVisibleItemPosition >= layoutManager.itemCount - 1) {
                    loadMoreResult()
                }
            }
        })
        // Tied to the view lifecycle, so reloads are only requested while the view exists. Values
        // other than true are ignored.
        viewModel.pendingState.observe(viewLifecycleOwner) {
            if (it == true)
                reloadResult(null)
        }
        // If offline at creation, the empty view replaces the grid. The first fetch in
        // onViewCreated still runs but does not change visibility.
        if (!NetWorkUtil.isNetworkAvailable(context)) {
            emptyView?.visibility = View.VISIBLE
            rvDream?.visibility = View.GONE
        }
    }

    private fun loadMoreResult() {
        // Only one page request runs at a time. pageNum is raised before the request and is
        // rolled back if the request fails.
        if (isLoadingMore) {
            Logger.e(TAG, "[loadMoreResult] failed.", true)
            return
        }
        isLoadingMore = true
        pageNum += 1
        Logger.i(TAG, "[loadMoreResult] pageNum: $pageNum", true)
        // isLoadingMore is cleared for any result code, so a failed page does not block later
        // loads. A successful page's goods list is passed to appendData even when null.
        viewModel.fetchDreamEnergy(0, pageNum, comeFromChat).observe(this) { netResult ->
            isLoadingMore = false
            if (netResult.code == 0) {
                val dream: DreamEnergy? = netResult.data
                val goods = dream?.product?.goods
                dreamShopAdapter?.appendData(goods)
            } else {
                pageNum -= 1
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.vc_dream_shop, container, false).also {
        // initView runs here, before onViewCreated, so the arguments and adapter are ready when
        // the first page is fetched.
        initView(it)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The page name depends on comeFromChat, which initView has already read.
        StatisticsBinder.bind(
            view, AppStaticPageStat(
                if (comeFromChat) "ai_chat_page" else "prop_page"
            )
        )

        // 请求第一页商品数据
        pageNum = 1
        // Replaces the adapter data with page one. A failed first page leaves the grid empty and
        // does not show the empty view.
        viewModel.fetchDreamEnergy(0, pageNum, comeFromChat).observe(viewLifecycleOwner) { netResult ->
            if (netResult.code == 0) {
                val dream: DreamEnergy? = netResult.data
                val goods = dream?.product?.goods
                dreamShopAdapter?.setData(goods)
            }
        }
    }

    /**
     * Lets callers of reloadResult learn when a reload has finished.
     */
    interface ILoadListener {
        fun onLoaded()
    }

    /**
     * Returns without fetching if the fragment is not added. Otherwise it restarts at page one and
     * replaces the adapter data. The listener is called after every result, including failures.
     */
    fun reloadResult(listener: ILoadListener?) {
        if (!isAdded) return
        pageNum = 1
        viewModel.fetchDreamEnergy(0, pageNum, comeFromChat).observe(viewLifecycleOwner) { netResult ->
            if (netResult.code == 0) {
                val dream: DreamEnergy? = netResult.data
                val goods = dream?.product?.goods
                rvDream?.visibility = View.VISIBLE
                emptyView?.visibility = View.GONE
                dreamShopAdapter?.setData(goods)
            }
            listener?.onLoaded()
        }
    }

    override fun showProgress(@StringRes resId: Int) {
        ProgressDialogHelper.show(this, resId)
    }
}
