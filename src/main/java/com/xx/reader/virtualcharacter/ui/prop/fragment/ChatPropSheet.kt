/*
 * Shows a bottom sheet with two pages, the user's own props and a prop shop, in a ViewPager2 with
 * two text tabs above it. Factory arguments carry the starting tab, room id and character id, and
 * initView reads them after the sheet's header is set up. Tab clicks move the pager, and each page
 * selection restyles every tab through tabChanged. A red-dot flag from an activity-scoped view
 * model shows a badge by the first tab only while that tab is selected. The sheet also adds
 * page-level and per-tab statistics that carry the room and character ids as JSON.
 */
package com.xx.reader.virtualcharacter.ui.prop.fragment

import android.graphics.Typeface
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager2.widget.ViewPager2
import com.qq.reader.common.stat.spider.AppStaticButtonStat
import com.qq.reader.component.logger.Logger
import com.qq.reader.statistics.EventTrackAgent
import com.qq.reader.statistics.StatisticsBinder
import com.qq.reader.statistics.data.DataSet
import com.xx.reader.common.ui.widget.AbstractBottomSheet
import com.xx.reader.virtualcharacter.R
import com.xx.reader.virtualcharacter.ui.prop.adapter.DreamEnergyAdapter
import com.xx.reader.virtualcharacter.ui.prop.viewmodel.DreamEnergyViewModel
import com.ixlefen.baseutil.toDimensionInt
import com.ixlefen.baseutil.YWResUtil
import org.json.JSONException
import org.json.JSONObject

class ChatPropSheet : AbstractBottomSheet() {

    companion object {
        const val TAG = "ChatPropSheet"

        private const val BUNDLE_TAB = "bundle_tab"
        private const val BUNDLE_ROOM_ID = "bundle_room_id"
        private const val BUNDLE_CHARACTER_ID = "bundle_character_id"

        /**
         * The values go into the fragment arguments, and initView reads them back. A tab index
         * outside the page range is replaced by 0 there.
         */
        fun newInstance(tab: Int, roomId: String, characterId: String): ChatPropSheet {
            val fragment = ChatPropSheet()
            val bundle = Bundle()
            bundle.putInt(BUNDLE_TAB, tab)
            bundle.putString(BUNDLE_ROOM_ID, roomId)
            bundle.putString(BUNDLE_CHARACTER_ID, characterId)
            fragment.arguments = bundle
            return fragment
        }
    }

    private var viewModel: DreamEnergyViewModel? = null

    private var roomId: String? = null

    private var characterId: String? = null

    private var viewPager: ViewPager2? = null

    private var myPropTabView: TextView? = null

    private var propShopTabView: TextView? = null

    private var redHotView: ImageView? = null

    /**
     * Set by the redDot observer and read by setFocusState when the first tab is styled.
     */
    private var showRedHot: Boolean = false

    /**
     * A tab's index in this list must match its page position in the adapter. initView builds both
     * lists in the same order.
     */
    private var tabViewList: List<TextView?>? = null

    private var mFragmentAdapter: DreamEnergyAdapter? = null

    private fun initTabLayout() {
        tabViewList?.forEachIndexed { index, textView ->
            textView?.setOnClickListener {
                // The click only moves the pager without animation. Restyling happens in the
                // onPageSelected callback, so this handler does not call tabChanged itself.
                viewPager?.setCurrentItem(index, false)
                EventTrackAgent.onClick(it)
            }
        }
    }

    private fun initView(view: View) {
        val tabPosition = arguments?.getInt(BUNDLE_TAB, 0) ?: 0
        roomId = arguments?.getString(BUNDLE_ROOM_ID)
        characterId = arguments?.getString(BUNDLE_CHARACTER_ID)

        // Scoped to the activity, so the instance is shared with anything else that uses the same
        // activity. If there is no activity it stays null, and no red-dot observer is registered.
        viewModel = activity?.let { ViewModelProvider(it).get(DreamEnergyViewModel::class.java) }

        viewPager = view.findViewById<ViewPager2>(R.id.vc_chat_prop_viewpager)

        myPropTabView = view.findViewById<TextView>(R.id.my_prop_tab)
        propShopTabView = view.findViewById<TextView>(R.id.prop_shop_tab)
        redHotView = view.findViewById<ImageView>(R.id.red_hot_iv)
        tabViewList = listOf(myPropTabView, propShopTabView)

        initTabLayout()

        val list = listOf(
            DreamOwnFragment.newInstance(true, roomId, characterId),
            DreamShopFragment.newInstance(true, roomId, characterId)
        )
        // With no activity the adapter stays null, and the pager gets no pages.
        mFragmentAdapter = activity?.let { DreamEnergyAdapter(it) }
        mFragmentAdapter?.setData(list)

        viewPager?.adapter = mFragmentAdapter
        // Swipes and tab clicks both end up here, so tab styling follows the page that is actually
        // shown.
        viewPager?.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                tabChanged(position)
            }
        })

        Logger.i(
            TAG, "[handleViewPager] tabPosition = $tabPosition",
            true
        )
        // With two pages, a tab argument of 1 opens the shop page, while 2 or -1 falls back to
        // page 0.
        val currentItem = if (tabPosition < 0 || tabPosition >= list.size) {
            // 默认拉到 我的道具 tab
            0
        } else {
            tabPosition
        }
        viewPager?.setCurrentItem(currentItem, false)

        // The observer is bound to this fragment's lifecycle. Each new value reapplies styles to
        // the current page so the badge updates at once.
        viewModel?.redDot?.observe(this, Observer<Boolean> {
            showRedHot = if (it) {
                true
            } else {
                false
            }
            tabChanged(viewPager?.currentItem ?: 0)
        })

        // 统计
        StatisticsBinder.bindStatistical(
            myPropTabView,
            AppStaticButtonStat("show_use", buildX5Json(roomId, characterId))
        )
        StatisticsBinder.bindStatistical(
            propShopTabView,
            AppStaticButtonStat("show_click", buildX5Json(roomId, characterId))
        )
    }

    /**
     * Only position 0 owns the badge. It is visible when that tab is selected and showRedHot is
     * true, and gone in every other case.
     */
    private fun setFocusState(view: TextView?, isSelected: Boolean, position: Int) {
        if (view == null) {
            return
        }
        if (isSelected) {
            view.typeface = Typeface.DEFAULT_BOLD
            view.setTextColor(YWResUtil.getColor(view.context, R.color.primary_content_on_emphasis))

            view.setBackgroundResource(R.drawable.shape_round_solid_r12_primary_surface_emphasis)

            if (position == 0) {
                redHotView?.visibility = if (showRedHot) View.VISIBLE else View.GONE
            }
        } else {
            view.typeface = Typeface.DEFAULT
            view.setTextColor(YWResUtil.getColor(view.context, R.color.neutral_content_medium_p48))

            view.setBackgroundResource(R.drawable.shape_round_solid_r12_neutral_surface_medium)

            if (position == 0) {
                redHotView?.visibility = View.GONE
            }
        }
    }

    /**
     * For example, with position 1 the first tab gets regular text and loses its badge, and the
     * second tab becomes bold with the emphasis background.
     */
    private fun tabChanged(position: Int) {
        tabViewList?.forEachIndexed { index, textView ->
            val isSelected = position == index
            setFocusState(textView, isSelected, index)
        }
    }

    /**
     * Adds this sheet's page id, a fixed x2 value and the room/character JSON to the base class's
     * data.
     */
    override fun collect(set: DataSet?) {
        super.collect(set)
        set?.put("pdid", "ai_chat_page_prop")
        set?.put("x2", "1")
        set?.put("x5", buildX5Json(roomId, characterId))
    }

    /**
     * Null ids are left out, so when both are null the result is an empty JSON object.
     */
    private fun buildX5Json(roomId: String?, characterId: String?): String {
        val obj = JSONObject()
        try {
            roomId?.let { obj.put("room_id", it) }
            characterId?.let { obj.put("character_id", it) }
        } catch (e: JSONException) {
        }
        return obj.toString()
    }

    override fun createView(parentView: FrameLayout): View? {
        // The view is inflated with no parent, so its layout params are set here with full width
        // and a height of 364 converted by toDimensionInt.
        val petShopDialog = View.inflate(context, R.layout.vc_dialog_chat_prop, null)
        val layoutParams =
            ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 364.toDimensionInt())
        petShopDialog.layoutParams = layoutParams
        return petShopDialog
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The header is configured before initView so it does not depend on the pager or tab
        // setup.
        headBodyVisible(false)
        headIconClickDismiss()
        headGravity(Gravity.CENTER)
        headTitle?.apply {
            text = "道具"
        }
        initView(view)
    }
}
