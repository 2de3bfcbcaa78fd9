/*
 * Shows an end-of-chapter recommendation pager where each tab is one recommended book, with a
 * cover-image tab title, a child page per book, a sticky header, and buttons to keep reading, add
 * to the shelf or open the recommend page. onViewCreated unpacks the book list and mode from hash
 * arguments before handing over to the base class. The scroll listener keeps an offset and a
 * bottom flag that the continue-reading button turns into a reader position. mCurFragmentIndex
 * picks the entry in mList that the shelf button and its statistics use, while onViewPageSelected
 * syncs the shelf button from the same list by position.
 */
package com.qq.reader.module.bookstore.qnative.fragment

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import com.qq.reader.activity.AbsBaseNewTabFragment
import com.qq.reader.common.qurl.JumpActivityParameter
import com.qq.reader.common.utils.JumpActivityUtil
import com.qq.reader.common.web.js.JSAddToBookShelf
import com.qq.reader.module.bookstore.qweb.InnerNestedViewPager
import com.qq.reader.module.bookstore.qweb.fragment.BaseFragment
import com.qq.reader.module.feed.widget.tabs.ArcPageIndicator
import com.qq.reader.module.feed.widget.tabs.ReadEndPageRecommendTitleView
import com.qq.reader.module.readpage.business.endpage.view.ReadEndPageRecommendDialog
import com.qq.reader.module.readpage.business.endpage.view.ReadEndPageRecommendDialog.EndPageRecommendMode
import com.qq.reader.module.readpage.business.endpage.view.ReadEndPageRecommendDialog.RecommendBook
import com.qq.reader.module.readerui.view.ThemeImageView
import com.qq.reader.module.readerui.view.ThemeRelativeLayout
import com.qq.reader.module.readerui.view.ThemeTextView
import com.qq.reader.statistics.data.DataSet
import com.qq.reader.statistics.data.IStatistical
import com.qq.reader.statistics.EventTrackAgent
import com.qq.reader.statistics.StatisticsBinder
import com.qq.reader.widget.TabInfo
import com.xx.reader.R
import com.ixlefen.baseutil.YWCommonUtil
import kotlin.math.abs
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView

class ReaderEndPageRecommendFragmentTypeA : AbsBaseNewTabFragment() {

    /**
     * One entry per tab, in tab order. Each entry's isAddedToShelf flag outlives page switches and
     * sets the shelf button's state.
     */
    lateinit var mList: ArrayList<RecommendBook>
    /**
     * Supplies the header title and time, the page id, and the first chapter shown in the first
     * tab.
     */
    lateinit var mEndPageRecommendMode: EndPageRecommendMode


    /**
     * With no hash arguments, this closes the enclosing ReadEndPageRecommendDialog if it is
     * showing and its activity is not finishing. It then returns without calling super, so no tabs
     * are built.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val arg = getHashArguments()
        if(arg == null) {
            //没有参数时尝试关闭所在的弹窗
            val parentFragment: Fragment? = parentFragment
            if (parentFragment != null) {
                val activity = parentFragment.activity
                if (activity != null && !activity.isFinishing && parentFragment is ReadEndPageRecommendDialog && parentFragment.isShowing) {
                    val dialogFragment =
                        parentFragment as ReadEndPageRecommendDialog
                    dialogFragment.dismiss()
                }
            }
            return
        }
        // Both lateinit fields are assigned here, before super.onViewCreated runs, so callbacks
        // reached through the base class find them set.
        mList = arg?.get("mBookList") as ArrayList<RecommendBook>
        mEndPageRecommendMode = arg?.get("mEndPageRecommendMode") as EndPageRecommendMode
        super.onViewCreated(view, savedInstanceState)
    }

    /**
     * Resets the current index to 0 and then fills the header. When the mode has no time text, the
     * clock and time views and their sticky copies are hidden together, so the normal and sticky
     * headers always match.
     */
    override fun initBaseTabUI(bundle: Bundle?) {
        super.initBaseTabUI(bundle)
        mCurFragmentIndex = 0
        view!!.findViewById<TextView>(R.id.drawer_title).text = mEndPageRecommendMode.title()
        if (!TextUtils.isEmpty(mEndPageRecommendMode.time())) {
            view!!.findViewById<TextView>(R.id.drawer_time).text =
                mEndPageRecommendMode.time()
            view!!.findViewById<ThemeTextView>(R.id.drawer_time_sticky).text =
                mEndPageRecommendMode.time()
        } else {
            view!!.findViewById<ImageView>(R.id.clock_img).visibility = View.GONE
            view!!.findViewById<TextView>(R.id.drawer_time).visibility = View.GONE
            view!!.findViewById<ThemeImageView>(R.id.clock_img_sticky).visibility = View.GONE
            view!!.findViewById<ThemeTextView>(R.id.drawer_time_sticky).visibility = View.GONE
        }
        view!!.findViewById<ThemeTextView>(R.id.to_recommendPage).setOnClickListener {
            JumpActivityUtil.jumpToRecommendPage(activity, null, false, "100001", 0)
            EventTrackAgent.onClick(it)
        }
        // 滚动偏移与是否滚到底部，供“继续阅读”计算阅读位置
        var offset = 0f
        var isBottom = false

        // headerViewHeight is the y at which the current child's content title sits inside the
        // scroll content: the child's title position plus the pager's y. Once scrollY reaches it,
        // the sticky group shows that child's title.
        view!!.findViewById<NestedScrollView?>(R.id.scroll)?.setOnScrollChangeListener { v: NestedScrollView, _: Int, scrollY: Int, _: Int, _: Int ->
            val child = getCurFragment() as ReaderEndPageChildFragment
            val headerViewHeight =
                child.getContentTitlePosition() + view!!.findViewById<InnerNestedViewPager>(R.id.common_tab_viewpager).y

            if (headerViewHeight <= scrollY) {
                //更新悬浮
                view!!.findViewById<ThemeTextView>(R.id.chapter_title_sticky).text =
                    (getCurFragment() as ReaderEndPageChildFragment).getTitleText()
                view!!.findViewById<ThemeRelativeLayout>(R.id.sticky_group).visibility = View.VISIBLE
            } else {
                view!!.findViewById<ThemeRelativeLayout>(R.id.sticky_group).visibility = View.GONE
            }
            // Example: pager y 400 and title position 200 give a header height of 600, so scrollY
            // 750 gives an offset of 150. Above the title the offset is negative.
            offset = scrollY - headerViewHeight.toFloat()
            // Bottom means scrollY exactly equals content height minus viewport height, for
            // example 3000 − 1800 = 1200.
            isBottom = scrollY == v.getChildAt(0).measuredHeight - v.measuredHeight
        }

        view!!.findViewById<ThemeRelativeLayout>(R.id.sticky_buttons).visibility = View.VISIBLE

        view!!.findViewById<ThemeTextView>(R.id.goto_read).setOnClickListener {

            // At the bottom, the reader opens with mode 2 and offset -1. Otherwise it opens with
            // mode 1 and the offset that the current child derives from the stored scroll offset.
            // Both calls use FLAG_ACTIVITY_CLEAR_TOP.
            if (isBottom) {
                JumpActivityUtil.jumpToReader(
                    activity, (getCurFragment() as ReaderEndPageChildFragment).book?.bookId().toString(), 2, -1,
                    JumpActivityParameter().setFlag(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                )
            } else {
                JumpActivityUtil.jumpToReader(
                    activity,
                    (getCurFragment() as ReaderEndPageChildFragment).book
                        ?.bookId().toString(),
                    1,
                    (getCurFragment() as ReaderEndPageChildFragment).getReadOffset(offset),
                    JumpActivityParameter().setFlag(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                )
            }
            EventTrackAgent.onClick(it)
        }


        // Marks the current book as added, with index -1 falling back to 0, then relabels and
        // disables the button. onViewPageSelected reads this flag to restore the state when the
        // user returns to the tab.
        view!!.findViewById<ThemeTextView>(R.id.add_shelf).setOnClickListener {
            add2Shelf()
            mList[if (mCurFragmentIndex == -1) 0 else mCurFragmentIndex].isAddedToShelf = true
            view!!.findViewById<ThemeTextView>(R.id.add_shelf).text = "已加入书架"
            view!!.findViewById<ThemeTextView>(R.id.add_shelf).isEnabled = false
            EventTrackAgent.onClick(it)
        }
        StatisticsBinder.bind(
            view!!.findViewById<ThemeTextView>(R.id.add_shelf),
            object : IStatistical {
                // mCurFragmentIndex is read when collect runs, not when this is bound, so the
                // reported id follows the tab that is current at that moment.
                override fun collect(set: DataSet) {
                    set.put("dt", "bid")
                    set.put("did", mList[mCurFragmentIndex].bookId().toString())
                }
            })
        StatisticsBinder.bind(
            view!!.findViewById<ThemeTextView>(R.id.goto_read),
            object : IStatistical {
                override fun collect(set: DataSet) {
                    set.put("dt", "bid")
                    set.put("did", mList[mCurFragmentIndex].bookId().toString())
                }
            })
        // Binds the recommend-page button with an empty collector, so no book data is added.
        StatisticsBinder.bind(view!!.findViewById<ThemeTextView>(R.id.to_recommendPage), IStatistical { })
    }


    /**
     * The dynamic page id is the mode's id as text.
     */
    override fun getDynamicPageId(): String {
        return mEndPageRecommendMode.id().toString()
    }

    /**
     * Only the child at position 0 receives the mode's first chapter title and content. Other tabs
     * get nothing extra here.
     */
    override fun getAdapterItem(baseFragment: BaseFragment, i: Int) {
        super.getAdapterItem(baseFragment, i)

        if (baseFragment is ReaderEndPageChildFragment && i == 0) {
            baseFragment.fistChapterTitle = mEndPageRecommendMode.firstChapterTitle()
            baseFragment.fistChapterContent = mEndPageRecommendMode.firstChapterContent()
        }
    }

    /**
     * Adds the book of the current child page, passing the fixed "1" arguments exactly as shown.
     */
    private fun add2Shelf() {
        JSAddToBookShelf(activity).addToBookshelf(
            (getCurFragment() as ReaderEndPageChildFragment?)?.book?.bookId().toString(),
            1.toString(), null, "1"
        )
    }

    /**
     * Scroll progress and scroll state changes need no handling here; only onViewPageSelected acts
     * on paging.
     */
    override fun onViewPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

    }

    override fun onViewPageScrollStateChanged(state: Int) {

    }

    /**
     * On selection, this scrolls back to the top so the sticky header and stored offset restart,
     * asks the child to load its data, and syncs the shelf button. mList is indexed by position,
     * which matches because initTabList builds the tabs in list order.
     */
    override fun onViewPageSelected(position: Int) {
        val item = mAdapter.getFragment(position)
        view!!.findViewById<NestedScrollView>(R.id.scroll)?.scrollTo(0, 0)
        if (item is ReaderEndPageChildFragment) {
            item.loadDateFromServer()
        }
        view!!.findViewById<ThemeTextView>(R.id.add_shelf).isEnabled = !mList[position].isAddedToShelf
        if (!mList[position].isAddedToShelf) {
            view!!.findViewById<ThemeTextView>(R.id.add_shelf).text = "加入书架"
        } else {
            view!!.findViewById<ThemeTextView>(R.id.add_shelf).text = "已加入书架"
        }

    }


    override fun getLayoutResourceId(): Int {
        return R.layout.layout_read_end_page_recommend_tab_fragment
    }


    override fun getTopBarTitle(): String {
        return ""
    }


    /**
     * Arc indicator drawn 30dp below its default position with a 3dp stroke in blue500. The colour
     * argument is null when the context is null.
     */
    override fun getLocalPagerIndicator(context: Context?): IPagerIndicator? {
        val indicator = ArcPageIndicator(context)
        indicator.setyOffset(YWCommonUtil.dpToPx(30f))
        indicator.setColor(context?.let { ContextCompat.getColor(it, R.color.common_color_blue500) })
        indicator.setStrokeWidth(YWCommonUtil.dpToPx(3f))
        return indicator
    }

    /**
     * Each title view shows the cover of the book stored under "bookdata" in the tab args. Tapping
     * the tab that is already current opens that book's simple detail page. A jump of more than
     * one page, such as from 0 to 3, switches without animation, while an adjacent or same tab
     * animates.
     */
    override fun getPageTitleView(context: Context?, index: Int): IPagerTitleView? {
        val endPageTitleView = ReadEndPageRecommendTitleView(context)
        val recommendBook: RecommendBook =
            mTabList[index].getArgs()["bookdata"] as RecommendBook
        endPageTitleView.setUrl(recommendBook.coverUrl(), false)
        endPageTitleView.setOnClickListener {
            if (mViewPager.currentItem == index) {
                val bundle = Bundle()
                bundle.putBoolean("BOOK_IS_SHOW_SIMPLE_DETAIL", true)
                JumpActivityUtil.jumpToBookDetail(
                    activity,
                    mTabList[index].id,
                    -1,
                    -1,
                    -1,
                    -1,
                    bundle,
                    JumpActivityParameter().setFlag(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                )
            }
            if (abs(mViewPager.currentItem - index) > 1) {
                mViewPager.setCurrentItem(index, false)
            } else {
                mViewPager.setCurrentItem(index, true)
            }
            EventTrackAgent.onClick(it)
        }
        StatisticsBinder.bind(
            endPageTitleView,
            IStatistical { set ->
                set.put("dt", "bid")
                set.put("did", recommendBook.bookId().toString())
            }
        )
        return endPageTitleView
    }

    /**
     * Builds one TabInfo per book, each using the child fragment class. The args map holds the
     * book and its index, and the tab id is the book id; getPageTitleView and the detail jump read
     * these back.
     */
    override fun initTabList(bundle: Bundle?) {
        mTabList.clear()
        for ((i, book) in mList.withIndex()) {
            val map = HashMap<String, Any>()
            map["bookdata"] = book
            map["index"] = i
            mTabList.add(
                TabInfo(
                    ReaderEndPageChildFragment::class.java,
                    null,
                    book.bookName(),
                    map
                ).apply { setId(book.bookId().toString()) })
        }

    }

    /**
     * Tags the first child of the inflated root with this page name for statistics.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = super.onCreateView(inflater, container, savedInstanceState)
        StatisticsBinder.bindPageName(
            (view as ViewGroup).getChildAt(0), "ReaderEndPageRecommendFragmentTypeA"
        )
        return view
    }
}
