/*
 * Shows a row of tab chips above a ViewPager2, with pages built from the data held by the parent
 * fragment's shared view model. On each resume, refreshTabLayout queries that data. Only when
 * nothing is cached or the counts changed does handleViewPager rebuild the fragment and tab lists,
 * install a new adapter, redraw the chips and re-register a single page-change callback. The
 * selected position is kept in lastFocusedIndex, and page selection drives both the chip styling
 * and the visibility of the floating create button. The create button sends a logged-out user
 * through login first, then asks the view model whether creation is allowed.
 */
package com.xx.reader.virtualcharacter.ui.mine

import android.graphics.Typeface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import androidx.core.view.children
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.qq.reader.activity.ReaderBaseActivity
import com.qq.reader.activity.ReaderBaseFragment
import com.qq.reader.common.stat.spider.AppStaticButtonStat
import com.qq.reader.common.stat.spider.AppStaticPageStat
import com.qq.reader.component.logger.Logger
import com.qq.reader.login.client.api.ILoginClientApi
import com.qq.reader.login.client.api.define.LoginManager
import com.qq.reader.statistics.EventTrackAgent
import com.qq.reader.statistics.StatisticsBinder
import com.qq.reader.statistics.hook.view.HookTextView
import com.qq.reader.view.ProgressDialogHelper
import com.qq.reader.view.ReaderToast
import com.tencent.theme.ISkinnableActivityProcessor
import com.xx.reader.virtualcharacter.R
import com.xx.reader.virtualcharacter.ui.VCMainViewModel
import com.xx.reader.virtualcharacter.ui.create.activity.CharacterCreateActivity
import com.xx.reader.virtualcharacter.ui.data.MyCreatedResponse
import com.xx.reader.virtualcharacter.ui.prop.fragment.DreamEnergyFragment
import com.ixlefen.baseutil.YWCommonUtil
import com.ixlefen.baseutil.YWResUtil
import com.ixlefen.component.router.YWRouter
import java.io.Serializable

class MineFragment : ReaderBaseFragment() {

    private val TAG = "MineFragment"

    private var tabGroup: LinearLayout? = null
    private var floatButton: View? = null
    private var viewPager: ViewPager2? = null
    private var pageChangeCallback: ViewPager2.OnPageChangeCallback? = null
    /**
     * Lazy, so the parent fragment is looked up only on first use. requireParentFragment throws if
     * this fragment is not nested, and scoping to the parent's provider gives the same
     * VCMainViewModel instance the parent and its other children use.
     */
    private val viewModel: VCMainViewModel by lazy {
        ViewModelProvider(requireParentFragment())[VCMainViewModel::class.java]
    }

    /**
     * Remembered page position. It is reset to 0 whenever new data arrives, and handleViewPager
     * falls back to 0 when the rebuilt page list is too short for it.
     */
    private var lastFocusedIndex: Int = 0
    private val fragmentList = ArrayList<Fragment>()
    private val tabList = ArrayList<TabItem>()
    /**
     * Data the current pages were built from. Null means they were built without data, which makes
     * the next query result in refreshTabLayout always trigger a rebuild.
     */
    private var mMyCreatedData: MyCreatedResponse.Data? = null


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.vc_fragment_mine, container, false)
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so the set of tabs is re-evaluated each time the user comes back
        // to this screen, for example after logging in or out.
        refreshTabLayout()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        tabGroup = view.findViewById(R.id.vc_mine_tab_group)
        viewPager = view.findViewById(R.id.vc_mine_viewpager)
        floatButton = view.findViewById(R.id.vc_mine_float_button)
        viewPager?.isUserInputEnabled = true
        // Keeps up to two pages on each side of the current one alive, so switching between nearby
        // tabs does not recreate them.
        viewPager?.offscreenPageLimit = 2

        setupCreateButton()
        // The first build has no data, so only the character tab and, when logged in, the prop tab
        // appear until the query in refreshTabLayout answers.
        handleViewPager()

        StatisticsBinder.bindPageStatistical(
            view, AppStaticPageStat("ai_my_page")
        )
    }

    private fun setupCreateButton() {
        floatButton?.setOnClickListener {
            val loginApi =
                YWRouter.getProvider(ILoginClientApi::class.java)
            if (!loginApi.isLogin()) {
                Logger.i(TAG, "[setupCreateButton] not login.", true)
                (activity as? ReaderBaseActivity)?.run {
                    // Only a login result that converts to 1 continues into createCharacter. Any
                    // other result leaves the user on this page.
                    this.setLoginNextTask {
                        if (it.toInt() == 1) {
                            this@MineFragment.createCharacter()
                        }
                    }
                    this.startLogin()
                }
            } else {
                this@MineFragment.createCharacter()
            }
            // The click is tracked in both branches, whether login was started or creation was
            // requested.
            EventTrackAgent.onClick(it)
        }
    }

    private fun handleViewPager(
        myCreatedData: MyCreatedResponse.Data? = null
    ) {
        Logger.i(
            TAG,
            "[handleViewPager] myCreatedData hasCharacter = ${myCreatedData?.hasCharacter()}" +
                    "  hasMemory = ${myCreatedData?.hasMemory()}" +
                    " hasStory = ${myCreatedData?.hasStory()}", true
        )
        // Cached so refreshTabLayout can compare later query results against what the pages were
        // built from.
        mMyCreatedData = myCreatedData
        fragmentList.clear()
        tabList.clear()

        // The character page is always added first, so position 0 in the callback below always
        // means this tab. For example, a logged-in user with stories but no memories gets three
        // pages: character, story, then prop at index 2.
        fragmentList.add(MyCharacterFragment())
        tabList.add(TabItem("梦中人", id = "character_tab"))
        if (myCreatedData?.hasMemory() == true) {
            fragmentList.add(MyMemoryFragment())
            tabList.add(TabItem("梦境", id = "dream_tab"))
        }

        if (myCreatedData?.hasStory() == true) {
            fragmentList.add(MyStoryFragment())
            tabList.add(TabItem("小剧场", id = "story_tab"))
        }

        if (LoginManager.isLogin()) {
            fragmentList.add(DreamEnergyFragment())
            tabList.add(TabItem("⚡道具", id = "prop_tab"))
        }

        val adapter = MinePagerAdapter(this@MineFragment, fragmentList)
        viewPager?.adapter = adapter

        setupTabLayout(tabList, 0)

        Logger.i(TAG, "[handleViewPager] lastFocusedIndex = $lastFocusedIndex", true)
        // Restores the remembered page only if it still exists. For example, a lastFocusedIndex of
        // 3 with only two pages falls back to page 0.
        if (fragmentList.size > lastFocusedIndex) {
            viewPager?.setCurrentItem(lastFocusedIndex, false)
        } else {
            viewPager?.setCurrentItem(0, false)
        }

        // Removes the previous callback so only one listener is attached after repeated rebuilds.
        // Otherwise older closures would keep applying their own captured myCreatedData to the
        // float button.
        pageChangeCallback?.let { viewPager?.unregisterOnPageChangeCallback(it) }
        val callback = object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                resetTabState(position)
                lastFocusedIndex = position
                // The create button is only shown on the character tab while no character exists
                if (position == 0) {
                    // Uses the myCreatedData captured by this rebuild. With null data,
                    // hasCharacter yields null, which is not true, so the button is shown.
                    floatButton?.visibility =
                        if (myCreatedData?.hasCharacter() == true) View.GONE else View.VISIBLE
                } else {
                    floatButton?.visibility = View.GONE
                }
            }
        }
        pageChangeCallback = callback
        viewPager?.registerOnPageChangeCallback(callback)
    }

    private fun refreshTabLayout() {
        val curCount = viewPager?.adapter?.itemCount ?: 0
        // When logged out, rebuild the pages without data so only the default tab stays
        if (!LoginManager.isLogin() && curCount > 1) {
            handleViewPager()
            return
        }

        // Observed with viewLifecycleOwner, so results stop being delivered once the view is
        // destroyed. A result only causes a rebuild when nothing is cached or dataCountChanged
        // reports a difference.
        viewModel.queryMyData()
            .observe(viewLifecycleOwner) { baseData ->
                if (mMyCreatedData != null && !mMyCreatedData!!.dataCountChanged(
                        baseData.data
                    )
                ) {
                    Logger.i(
                        TAG,
                        "[refreshTabLayout] data not changed. don't need refresh.",
                        true
                    )
                    return@observe
                }
                Logger.i(TAG, "[refreshTabLayout] data changed. refresh page.", true)
                // Fresh data always returns the selection to the first page before the rebuild.
                lastFocusedIndex = 0
                handleViewPager(baseData.data)
            }
    }

    /**
     * Child positions in tabGroup line up with page positions because setupTabLayout adds exactly
     * one chip per tab, in order. Non-TextView children are skipped.
     */
    private fun resetTabState(selectedIndex: Int) {
        tabGroup?.apply {
            children.forEachIndexed { index, child ->
                if (child is TextView) {
                    setFocusState(child, index == selectedIndex)
                }
            }
        }
    }

    /**
     * Sets colour, background and weight together. The selected chip gets the emphasis palette and
     * bold text, and every other chip gets the neutral palette and regular text.
     */
    private fun setFocusState(tv: TextView, focus: Boolean) {
        if (focus) {
            tv.setTextColor(
                YWResUtil.getColor(
                    context,
                    R.color.primary_content_on_emphasis
                )
            )
            tv.setBackgroundResource(R.drawable.shape_round_solid_r12_primary_surface_emphasis)
            tv.typeface = Typeface.DEFAULT_BOLD
        } else {
            tv.setTextColor(
                YWResUtil.getColor(
                    context,
                    R.color.neutral_content_medium_p48
                )
            )
            tv.setBackgroundResource(R.drawable.shape_round_solid_r12_neutral_surface)
            tv.typeface = Typeface.DEFAULT
        }
    }

    /**
     * Discards and recreates every chip. With zero or one tab the row is hidden, since there is
     * nothing to switch between.
     */
    private fun setupTabLayout(tabList: List<TabItem>, defaultIndex: Int) {
        tabGroup?.removeAllViews()
        if (tabList.isEmpty() || tabList.size == 1) {
            tabGroup?.visibility = View.GONE
        } else {
            tabGroup?.visibility = View.VISIBLE
        }

        tabList.forEachIndexed { index, item ->
            val textView = createFilterOption(item.name, defaultIndex == index)
            val params = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            ).apply {
                // Every chip, including the first, gets an 8dp left margin.
                setMargins(YWCommonUtil.dpToPx(8F), 0, 0, 0)
            }
            tabGroup?.addView(textView, params)
            textView.setOnClickListener {
                // Jumps without animation. The page-change callback then restyles the chips and
                // updates the float button.
                viewPager?.setCurrentItem(index, false)
                EventTrackAgent.onClick(it)
            }
            StatisticsBinder.bindStatistical(
                textView, AppStaticButtonStat(item.id)
            )
        }
    }

    /**
     * Builds a tracked chip with 12sp text and 12dp horizontal and 4dp vertical padding. Its look
     * and selected flag both come from select.
     */
    private fun createFilterOption(text: String, select: Boolean): TextView {
        val tv = HookTextView(context)
        tv.text = text
        tv.textSize = 12F
        tv.setTextColor(
            ContextCompat.getColorStateList(
                requireContext(),
                R.color.vc_tab_text_color
            )
        )

        setFocusState(tv, select)
        tv.setSelected(select)

        val paddingH = YWCommonUtil.dpToPx(12F)
        val paddingV = YWCommonUtil.dpToPx(4F)
        tv.setPadding(paddingH, paddingV, paddingH, paddingV)
        return tv
    }

    override fun createThemeChangeCallBack(): ISkinnableActivityProcessor.Callback {
        return object : ISkinnableActivityProcessor.Callback {
            override fun onPreThemeChanged() {
            }

            override fun onPostThemeChanged() {
                // Recreates the chips after a theme change so colours and drawables are resolved
                // again, keeping the current page highlighted.
                setupTabLayout(tabList, viewPager?.currentItem ?: 0)
            }
        }
    }

    private fun createCharacter() {
        // Stops early when there is no parent fragment, because the lazy viewModel would otherwise
        // throw on first access.
        parentFragment ?: return
        viewModel.checkCharacterLimit().observe(viewLifecycleOwner) {
            // Code 0 means creation is allowed, and the agreement dialog data, which may be null,
            // is passed to the create activity. Any other code shows the returned message as a
            // short toast.
            if (it.code == 0) {
                val data = it.data
                val agreementDialog = data?.agreementDialog
                CharacterCreateActivity.startActivity(requireActivity(), null, agreementDialog)
            } else {
                ReaderToast.makeTextWithMessage(
                    context, it.msg, Toast.LENGTH_SHORT
                ).show()
            }
        }
    }

    override fun showProgress(@StringRes res: Int) {
        ProgressDialogHelper.show(this, res)
    }

    /**
     * Hands back the instances already built in the list instead of constructing a fragment per
     * position.
     */
    inner class MinePagerAdapter(
        fragment: Fragment, private val fragments: List<Fragment>
    ) : FragmentStateAdapter(fragment) {

        override fun getItemCount(): Int = fragments.size
        override fun createFragment(position: Int): Fragment = fragments[position]
    }

    /**
     * The name becomes the chip text, and the id is used as the chip's button statistics key.
     */
    data class TabItem(val name: String, val id: String) : Serializable
}
