/*
 * Shows a paged three-column grid of the user's owned props, loaded through an activity-scoped
 * DreamEnergyViewModel, and opens a GoodDetailSheet when an item is tapped. onCreateView wires the
 * views, adapter, scroll listener and pendingState observer, and onViewCreated then loads page 1
 * and picks between the grid and the empty text. Scrolling to the last item appends the next page.
 * reloadResult resets to page 1 and replaces the data. It is called from the empty view's button,
 * from a successful sheet action via pendingState, from onResume after an image card was opened,
 * and from outside callers. All of these paths share pageNum.
 */
package com.xx.reader.virtualcharacter.ui.prop.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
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
import com.xx.reader.virtualcharacter.ui.prop.adapter.DreamOwnAdapter
import com.xx.reader.virtualcharacter.ui.prop.model.PropModel
import com.xx.reader.virtualcharacter.ui.prop.viewmodel.DreamEnergyViewModel
import com.ixlefen.baseutil.YWCommonUtil
import com.ixlefen.baseutil.YWDeviceUtil

class DreamOwnFragment : ReaderBaseFragment() {

    private var roomId: String? = null
    private var llContent: LinearLayout? = null
    private var emptyView: CommonEmptyView? = null
    private var rvDream: RecyclerView? = null
    private var tvEmpty: TextView? = null
    private var dreamOwnAdapter: DreamOwnAdapter? = null
    private var comeFromChat = false
    private var isImageCard = false
    private var isLoadingMore = false
    private var pageNum = 1
    /**
     * Scoped to the activity rather than this fragment, so pendingState is the same LiveData for
     * every component that gets this ViewModel from the same activity.
     */
    private val viewModel: DreamEnergyViewModel by lazy {
        ViewModelProvider(requireActivity())[DreamEnergyViewModel::class.java]
    }

    private fun initView(view: View) {
        // Falls back to false when the fragment was created without arguments.
        comeFromChat = arguments?.getBoolean(BUNDLE_COME_FROM_CHAT, false) ?: false
        roomId = arguments?.getString(BUNDLE_ROOM_ID)
        val characterId = arguments?.getString(BUNDLE_CHARACTER_ID)

        emptyView = view.findViewById(R.id.empty_view)
        emptyView?.setButton {
            // While offline the button does nothing, and the empty view stays on screen.
            if (!NetWorkUtil.isNetworkAvailable(context)) return@setButton
            reloadResult(null)
        }

        llContent = view.findViewById(R.id.ll_content)
        tvEmpty = view.findViewById(R.id.tv_empty)

        rvDream = view.findViewById(R.id.rv_dream_own)
        // Outside chat the grid, the empty text and the empty view get fixed heights: screen
        // height minus status bar height minus dpToPx(110f) for the grid, and minus dpToPx(260f)
        // for the other two.
        if (!comeFromChat) {
            val layoutParams = rvDream?.layoutParams
            layoutParams?.height = YWDeviceUtil.getScreenHeight() - YWDeviceUtil.getStatusBarHeight() - YWCommonUtil.dpToPx(110f)
            rvDream?.layoutParams = layoutParams

            val layoutParams1 = tvEmpty?.layoutParams
            layoutParams1?.height =
                YWDeviceUtil.getScreenHeight() - YWDeviceUtil.getStatusBarHeight() - YWCommonUtil.dpToPx(260f)
            tvEmpty?.layoutParams = layoutParams1

            val layoutParams2 = emptyView?.layoutParams
            layoutParams2?.height =
                YWDeviceUtil.getScreenHeight() - YWDeviceUtil.getStatusBarHeight() - YWCommonUtil.dpToPx(260f)
            emptyView?.layoutParams = layoutParams2
        }
        rvDream?.layoutManager = GridLayoutManager(context, 3)
        dreamOwnAdapter = context?.let { DreamOwnAdapter(it, roomId, characterId) }
        dreamOwnAdapter?.setOnItemClickListener(object : IOnItemClickListener<PropModel> {
            override fun onItemClick(propModel: PropModel?) {
                if (propModel == null) return
                // A goodsType of 3 sets isImageCard, so onResume reloads page 1 when the fragment
                // comes back to the foreground.
                if (propModel.goodsType == 3) {
                    isImageCard = true
                }
                // The flag is cleared on the same object that is handed to the sheet.
                propModel.inUse = false
                val from = if (comeFromChat) {
                    "chat"
                } else {
                    "market"
                }
                // Uses let rather than ?.let, so the null check inside is what skips the sheet
                // when there is no activity.
                activity?.supportFragmentManager.let {
                    if (it != null) {
                        val goodDetailSheet =
                            GoodDetailSheet.newInstance(propModel, from, roomId, characterId)
                        // Posting true wakes the pendingState observer registered below, which
                        // reloads page 1.
                        goodDetailSheet.successCallback = {
                            viewModel.pendingState.postValue(true)
                        }
                        goodDetailSheet.show(it, "GoodDetailSheet")
                    }
                }
            }

        })
        rvDream?.adapter = dreamOwnAdapter
        rvDream?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // The cast holds because the grid's GridLayoutManager is a LinearLayoutManager.
                val layoutManager = recyclerView.layoutManager as LinearLayoutManager
                val lastVisibleItem = layoutManager.findLastVisibleItemPosition()
                // Runs on every scroll callback while the last item is visible, so it can fire
                // repeatedly; loadMoreResult's isLoadingMore check drops the extra calls.
                if (lastVisibleItem >= layoutManager.itemCount - 1) {
                    loadMoreResult()
                }
            }
        })

        viewModel.pendingState.observe(viewLifecycleOwner) {
            if (it) {
                reloadResult(null)
            }
        }

        // Offline at creation, the content is swapped for the empty view, but the first fetch in
        // onViewCreated still runs.
        if (!NetWorkUtil.isNetworkAvailable(context)) {
            emptyView?.visibility = View.VISIBLE
            llContent?.visibility = View.GONE
        }
    }

    /**
     * pageNum is advanced before the request and rolled back on a non-zero code. For example, a
     * failed page 2 returns pageNum to 1, so the next scroll asks for page 2 again. isLoadingMore
     * clears on any response.
     */
    private fun loadMoreResult() {
        if (isLoadingMore) {
            Logger.e(TAG, "[loadMoreResult] failed.", true)
            return
        }
        isLoadingMore = true
        pageNum++
        Logger.i(TAG, "[loadMoreResult] pageNum: $pageNum", true)
        // Observed with the fragment itself rather than viewLifecycleOwner.
        viewModel.fetchDreamEnergy(1, pageNum, comeFromChat).observe(this) {
            isLoadingMore = false
            when (it.code) {
                0 -> {
                    val props = it.data?.myProps?.props
                    dreamOwnAdapter?.appendData(props)
                }
                else -> pageNum--
            }
        }
    }

    companion object {
        private const val BUNDLE_COME_FROM_CHAT = "bundle_come_from_chat"
        private const val BUNDLE_ROOM_ID = "bundle_room_id"
        private const val BUNDLE_CHARACTER_ID = "bundle_character_id"
        const val TAG = "DreamOwnFragment"

        /**
         * The values go into arguments and are read back in initView.
         */
        fun newInstance(comeFromChat: Boolean, roomId: String?, characterId: String?) =
            DreamOwnFragment().apply {
                arguments = Bundle().apply {
                    putBoolean(BUNDLE_COME_FROM_CHAT, comeFromChat)
                    putString(BUNDLE_ROOM_ID, roomId)
                    putString(BUNDLE_CHARACTER_ID, characterId)
                }
            }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        val view: View =
            inflater.inflate(R.layout.vc_dream_own, container, false)
        // initView runs here, before onViewCreated, so comeFromChat is already set when the
        // statistics page name is chosen.
        initView(view)
        return view
    }

    override fun onResume() {
        super.onResume()
        // The flag is one-shot: it is cleared before reloading, so later resumes do not fetch
        // again.
        if (isImageCard) {
            isImageCard = false
            reloadResult(null)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val appStaticPageStat = AppStaticPageStat(if (comeFromChat) {
            "ai_chat_page_prop"
        } else {
            "prop_page"
        })
        StatisticsBinder.bindPageStatistical(view, appStaticPageStat)
        pageNum = 1
        viewModel.fetchDreamEnergy(1, pageNum, comeFromChat)
            .observe(viewLifecycleOwner) {
                // A non-zero code leaves the views unchanged.
                when (it.code) {
                    0 -> {
                        val props = it.data?.myProps?.props
                        if (props.isNullOrEmpty()) {
                            rvDream?.visibility = View.GONE
                            tvEmpty?.visibility = View.VISIBLE
                        } else {
                            rvDream?.visibility = View.VISIBLE
                            tvEmpty?.visibility = View.GONE
                            dreamOwnAdapter?.setData(props)
                        }
                    }
                }
            }
    }

    /**
     * Does nothing if the fragment is not added. Unlike the first load, a success also shows
     * llContent and hides emptyView, which recovers from the offline state set in initView.
     * setData replaces earlier pages, and any appended data is lost.
     */
    fun reloadResult(listener: DreamShopFragment.ILoadListener?) {
        if (!isAdded) {
            return
        }
        pageNum = 1
        viewModel.fetchDreamEnergy(1, pageNum, comeFromChat).observe(viewLifecycleOwner) {
            when (it.code) {
                0 -> {
                    val props = it.data?.myProps?.props
                    llContent?.visibility = View.VISIBLE
                    emptyView?.visibility = View.GONE
                    if (props.isNullOrEmpty()) {
                        rvDream?.visibility = View.GONE
                        tvEmpty?.visibility = View.VISIBLE
                    } else {
                        rvDream?.visibility = View.VISIBLE
                        tvEmpty?.visibility = View.GONE
                        dreamOwnAdapter?.setData(props)
                    }
                }
            }
            // Called for every response, including non-zero codes.
            listener?.onLoaded()
        }
    }

    override fun showProgress(@StringRes i: Int) {
        // Shows the dialog through ProgressDialogHelper with this fragment and the given string
        // resource.
        ProgressDialogHelper.show(this, i)
    }
}
