/*
 * Hosts the bookstore main tab as a ViewPager2 whose pages come from tabPageMap: a bookstore page
 * is created in setupViewPager, and a new-user page can be inserted in front of it at index 0.
 * onViewCreated pads the title bar, builds the adapter and TabLayoutMediator over that list, and
 * wires the search button. onResume then observes the view model's new-user result, which adds or
 * removes the front page. Because the adapter reads tabPageMap directly, each list change in
 * addNewUserTab and removeNewUserTab is followed by an adapter notification posted to the pager.
 * Tab clicks from the host pick the page from the page count, a static force flag and the
 * first-visit time.
 */
package com.xx.reader.main.bookstore

import android.os.Bundle
import android.util.TypedValue
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.ViewCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.qq.reader.activity.MainActivity
import com.qq.reader.activity.ReaderBaseFragment
import com.qq.reader.common.stat.spider.AppStaticButtonStat
import com.qq.reader.component.logger.Logger
import com.qq.reader.pageframe.LaunchParams
import com.qq.reader.statistics.EventTrackAgent
import com.qq.reader.statistics.StatisticsBinder
import com.qq.reader.statistics.hook.view.HookFrameLayout
import com.qq.reader.statistics.hook.view.HookImageView
import com.qq.reader.view.dialog.handler.MainTabDialogControl
import com.xx.reader.MainBridge
import com.xx.reader.R
import com.xx.reader.common.ui.widget.SourceHanTextView
import com.xx.reader.main.IMainTabContainer
import com.xx.reader.newuser.exclusivepage.NewUserExclusiveTabFragment
import com.ixlefen.baseutil.YWCommonUtil
import com.ixlefen.baseutil.YWDeviceUtil
import com.ixlefen.baseutil.YWResUtil
import com.ixlefen.component.imageloader.YWImageLoader

class BookstoreMainFragment : ReaderBaseFragment(), IMainTabContainer, MainTabDialogControl {

    /**
     * Ordered pages backing the adapter and the tab mediator. Size 1 means only the bookstore
     * page; size 2 means the new-user page is at index 0 and the bookstore at index 1. Many
     * methods branch on this size.
     */
    private val tabPageMap = ArrayList<BookstoreMainFragment.TabInfo>()

    private val TAG = "BookstoreMainFragment"
    private var rootView: View? = null
    private var titleBarView: View? = null
    private var tabLayout: TabLayout? = null
    private var viewPager2: ViewPager2? = null
    private var searchButton: View? = null

    private var newUserExclusiveTabFragment: NewUserExclusiveTabFragment? = null
    private var isNewUserTabShown = false

    /**
     * Scoped to this fragment, so the same view model instance is kept across view recreation
     * while the fragment lives.
     */
    private val bookstoreMainViewModel: BookstoreMainViewModel by lazy {
        ViewModelProvider(this)[BookstoreMainViewModel::class.java]
    }

    companion object {
        // 为 true 时，点击本 Tab 切换到新人福利页，使用后置为 false
        private var forceToNewUserPage: Boolean = false
        fun setForceToNewUserPage(b: Boolean) {
            forceToNewUserPage = b
        }
    }

    private fun addNewUserTab() {
        // The size check runs both here and inside the posted block. The block runs later, and
        // another add may land in between; the second check stops a duplicate front page from
        // being inserted.
        if (context != null && tabPageMap.size < 2) {
            viewPager2?.post {
                if (context == null) {
                    Logger.e(TAG, "[addNewUserTab] context is null, return.", true)
                    return@post
                }
                if (tabPageMap.size >= 2) {
                    Logger.w(TAG, "[addNewUserTab] already added in layout.", true)
                    return@post
                }

                tabPageMap.add(
                    0,
                    TabInfo("新人福利", buildNewUserTabView(), newNewUserTabFragment())
                )
                // Inserting at 0 shifts the bookstore to position 1. Item ids are TabInfo hashes,
                // so the bookstore keeps its id after the shift.
                viewPager2?.adapter?.notifyItemInserted(0)
                isNewUserTabShown = true
                tabLayout?.visibility = View.VISIBLE
                // Selection is posted with a 50 ms delay, after the insertion has been notified,
                // so the pager already reports two items when item 0 is chosen.
                viewPager2?.postDelayed({
                    viewPager2?.currentItem = 0
                }, 50)
            }


        } else {
            Logger.w(TAG, "[addNewUserTab] failed, already added in layout.", true)
        }
    }

    /**
     * Wraps an 80x36 dp image in a frame. The image stays empty when the view model has no
     * selected image URL.
     */
    private fun buildNewUserTabView(): View {
        val imageView = HookImageView(requireContext())
        val layoutParams = ViewGroup.LayoutParams(
            YWCommonUtil.dpToPx(80f), YWCommonUtil.dpToPx(
                36f
            )
        )
        val mainView = HookFrameLayout(requireContext())
        mainView.addView(imageView, layoutParams)
        val newUserTab = bookstoreMainViewModel.newUserTab
        val selectedImgUrl = newUserTab?.showV201?.selectedImgUrl
        if (selectedImgUrl != null) {
            YWImageLoader.loadImage(imageView, selectedImgUrl)
        }
        return mainView
    }

    private fun goBookstore() {
        // A missing adapter counts as 0 pages. Example: 2 pages select index 1 (the bookstore
        // behind the new-user page); 1 or 0 pages select index 0.
        val size = (viewPager2?.adapter?.itemCount ?: 0)
        if (size > 1) {
            viewPager2?.currentItem = 1
        } else {
            viewPager2?.currentItem = 0
        }
    }

    private fun handleTopView() {
        // Adds the status bar height to the existing top padding. It runs once per freshly
        // inflated title bar, so the padding does not stack.
        val statusBarHeight = YWDeviceUtil.getStatusBarHeight()
        titleBarView?.apply {
            setPadding(
                paddingStart,
                paddingTop + statusBarHeight,
                paddingEnd,
                paddingBottom
            )
        }
    }

    private fun newBookstoreFragment() = BookstoreFragment().apply {
        val builder = LaunchParams.Builder()
        builder.setPullRefreshEnable(true)
        builder.setLoadMoreEnable(true)
        builder.setTitle("书城")
        val params = builder.build()


        arguments = params.toPageFrameBundle()
    }

    private fun newNewUserTabFragment() = NewUserExclusiveTabFragment().apply {
        val builder = LaunchParams.Builder()
        builder.setPullRefreshEnable(true)
        builder.setLoadMoreEnable(true)
        builder.setTitle("新人福利")
        val params = builder.build()

        // Side effect: the newest created instance is remembered for getNewUserTabFragment.
        // Removing the page does not clear this reference.
        this@BookstoreMainFragment.newUserExclusiveTabFragment = this

        arguments = params.toPageFrameBundle()
    }

    private fun observeNewUserTab() {
        Logger.i(TAG, "[observeNewUserTab] isNewUserTabShown = $isNewUserTabShown", true)

        // viewLifecycleOwner is only available while a view exists, hence the early return; the
        // catch logs any other failure instead of letting onResume fail.
        if (view == null) return
        try {
            // Runs on every onResume, so each resume registers another observer on the returned
            // LiveData. Only an explicit false removes the page; true and null both add it.
            bookstoreMainViewModel.requestNewUserTab().observe(viewLifecycleOwner) {
                Logger.i(TAG, "[observeNewUserTab] $it", true)
                if (it == false) {
                    Logger.i(TAG, "observeNewUserTab removeNewUserTab，当前对象是：${this@BookstoreMainFragment}", true)
                    removeNewUserTab()

                } else {
                    addNewUserTab()
                }
            }
        } catch (e: java.lang.Exception) {
            Logger.e(TAG, e, true)
        }
    }

    private fun removeNewUserTab() {
        // Unlike the add path, this returns at once without posting when only the bookstore page
        // exists.
        if (tabPageMap.size < 2) {
            Logger.i(TAG, "[removeNewUserTab] tabPageMap.size < 2 直接返回", true)
            return
        }

        // The list change is posted, but the flag and tab visibility below update at once. For a
        // short while, isNewUserTabShown is false while two pages remain.
        viewPager2?.post {
            if (tabPageMap.size > 1) {
                Logger.i(TAG, "[removeNewUserTab] remove at 0", true)
                tabPageMap.removeAt(0)
                // notifyDataSetChanged together with containsItem lets FragmentStateAdapter drop
                // the removed page's fragment.
                viewPager2?.adapter?.notifyDataSetChanged()
            }
        }

        isNewUserTabShown = false

        tabLayout?.visibility = View.GONE
    }

    private fun setupViewPager() {
        if (tabLayout == null || viewPager2 == null) {
            Logger.e(TAG, "setupViewPager tabLayout=$tabLayout viewPager2 = $viewPager2", true)
            return
        }
        val tabView = SourceHanTextView(requireContext())
        tabView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18f)
        tabView.setTextColor(YWResUtil.getColor(tabView.context, R.color.neutral_content))
        tabView.gravity = Gravity.CENTER
        tabView.includeFontPadding = false
        tabView.text = "书城"

        val bookstoreFragment = newBookstoreFragment()

        tabPageMap.clear()
        tabPageMap.add(
            TabInfo("书城", tabView, bookstoreFragment)
        )

        // Ids come from TabInfo.hashCode, so a page keeps its id when its position shifts.
        // FragmentStateAdapter tags each fragment "f" plus its id, which onSameMainTabTabClick
        // relies on.
        viewPager2?.adapter = object : FragmentStateAdapter(this) {
            override fun getItemCount(): Int {
                return tabPageMap.size
            }

            override fun containsItem(itemId: Long): Boolean {
                return tabPageMap.any {
                    it.hashCode().toLong() == itemId
                }
            }

            override fun getItemId(position: Int): Long {
                // Out-of-range positions return 0 instead of throwing.
                if (position >= tabPageMap.size) return 0L
                return tabPageMap[position].hashCode().toLong()
            }

            override fun createFragment(position: Int): Fragment {
                return tabPageMap[position].fragment
            }

        }
        tabLayout?.visibility = View.GONE
        (viewPager2?.getChildAt(0) as? RecyclerView)?.overScrollMode = View.OVER_SCROLL_NEVER

        // Swiping is off, so the page changes only through the currentItem assignments in this
        // class.
        viewPager2?.isUserInputEnabled = false

        TabLayoutMediator(tabLayout!!, viewPager2!!) { tab, position ->
            tab.text = tabPageMap[position].title
            tab.customView = tabPageMap[position].tabView

            tab.view.isLongClickable = false
            ViewCompat.setTooltipText(tab.view, "")
        }.attach()

    }

    override fun IOnResume() {
        super.IOnResume()
        show4TabDialog(activity)
    }


    fun focusOnNewUser(){
        try {
            // Does nothing unless the new-user page is present.
            if (tabPageMap.size == 2) {
                Logger.i(TAG,"tabPageMap.size == 2 [focusOnNewUser] ",true)
                viewPager2?.currentItem = 0
            }
        }catch (ex: Exception){
            ex.printStackTrace()
        }
    }



    /**
     * Counts the tabs created by the mediator, not the tabPageMap entries; returns 0 before the
     * view exists.
     */
    fun getTabCount(): Int = tabLayout?.tabCount ?: 0


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        rootView = inflater.inflate(R.layout.fragment_main_bookstore, container, false)
        titleBarView = rootView?.findViewById(R.id.bookstore_main_titlebar)
        tabLayout = rootView?.findViewById(R.id.bookstore_main_tab)
        viewPager2 = rootView?.findViewById(R.id.bookstore_main_viewpager)
        searchButton = rootView?.findViewById<View>(R.id.bookstore_main_search)
        return rootView
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Back is consumed here: the host activity switches to the bookstand tab. Other keys fall
        // through to the IMainTabContainer default.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            var act = activity
            (act as? MainActivity)?.goOtherTabWithOutUser("bookstand_tab")
            return true
        }
        return super<IMainTabContainer>.onKeyDown(keyCode, event)
    }


    override fun onResume() {
        super.onResume()
        observeNewUserTab()
    }

    override fun onSameMainTabTabClick() {
        if (!isAdded) {
            Logger.e(TAG, "[onSameMainTabTabClick] not attached.", true)
            return
        }
        // With two pages and the force flag set, only the new-user page is shown and the flag is
        // cleared. Otherwise the bookstore page is selected and found by its adapter tag (for
        // example, id 12345 gives tag "f12345") so it can handle the repeated click.
        var fragment = if (tabPageMap.size == 2) {
            if (forceToNewUserPage) {
                viewPager2?.currentItem = 0
                forceToNewUserPage = false
                return
            } else {
                viewPager2?.currentItem = 1
                "f${viewPager2?.adapter?.getItemId(1)}"
            }
        } else {
            "f${viewPager2?.adapter?.getItemId(0)}"
        }

        (childFragmentManager.findFragmentByTag(fragment) as? BookstoreFragment)
            ?.onSameTabClicked()
    }

    override fun onTabClicked(bundle: Bundle?) {
        super<IMainTabContainer>.onTabClicked(bundle)

        // Only the two-page case makes a choice: the force flag comes first, then index 1 once a
        // first-visit time has been recorded, else index 0. With one page, nothing changes.
        if(tabPageMap.size == 2){
            if (forceToNewUserPage) {
                viewPager2?.currentItem = 0
                forceToNewUserPage = false
            } else if (BookstoreLocalConfig.getFirstVisitTime() > 0L) viewPager2?.currentItem = 1
            else
                viewPager2?.currentItem = 0
        }

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // handleTopView and setupViewPager need the views found in onCreateView, so they run here
        // rather than earlier.
        handleTopView()
        setupViewPager()
        searchButton?.apply {
            setOnClickListener {
                MainBridge.jumpToSearch(requireActivity(), "", "2")
                EventTrackAgent.onClick(it)
            }
        }
        StatisticsBinder.bindStatistical(searchButton, AppStaticButtonStat("search"))

        Logger.e(TAG, "line93 onViewCreated", true)
        // On this LiveData a true value removes the new-user page, unlike the requestNewUserTab
        // result, where false does.
        bookstoreMainViewModel.newUserTabLiveData.observe(viewLifecycleOwner) {
            if (it == true) {
                Logger.e(TAG, "onViewCreated removeNewUserTab", true)
                removeNewUserTab()
            }
        }

        // A true refresh signal selects the bookstore page through goBookstore.
        bookstoreMainViewModel.refreshLiveData.observe(viewLifecycleOwner){
            if (it == true) {
                goBookstore()
            }
        }
    }

    fun getNewUserTabFragment(): NewUserExclusiveTabFragment? {
        return newUserExclusiveTabFragment
    }

    override fun getSupportDialogOrder(): IntArray = intArrayOf(
        131076,
        131074,
        131073
    )

    /**
     * Page record whose hash serves as the adapter item id. equals and hashCode combine the title,
     * view and fragment with the usual 31 multiplier, so two records built from different view or
     * fragment instances count as different pages.
     */
    class TabInfo(val title: String, val tabView: View, val fragment: Fragment) {
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is TabInfo) return false

            if (title != other.title) return false
            if (tabView != other.tabView) return false
            if (fragment != other.fragment) return false

            return true
        }

        override fun hashCode(): Int {
            var result = title.hashCode()
            result = 31 * result + tabView.hashCode()
            result = 31 * result + fragment.hashCode()
            return result
        }

        override fun toString(): String {
            return "TabInfo(title=$title, tabView=$tabView, fragment=$fragment)"
        }
    }

}
