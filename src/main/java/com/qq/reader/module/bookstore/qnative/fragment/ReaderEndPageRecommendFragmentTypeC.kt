/*
 * Shows recommended books in a horizontally paged ViewPager, three books per page, inside a
 * ReadEndPageRecommendDialog. onViewCreated reads the book list and the mode from hashArguments
 * and fills the title and the optional time row. It also hides the recommend-page link and its
 * arrow, and makes the swipe button open the recommend page instead. setData keeps two pages
 * offscreen, replaces the pager's private scroller by reflection, and attaches
 * EndPagePagerAdapter, which cuts the list into pages of three. Without arguments, the parent
 * dialog is dismissed and the view stays unfilled.
 */
package com.qq.reader.module.bookstore.qnative.fragment

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.qq.reader.activity.ReaderBaseFragment
import com.qq.reader.common.utils.JumpActivityUtil
import com.qq.reader.module.bookstore.qnative.card.bookview.GroupOf3VerBookEndPage
import com.qq.reader.module.feed.multitab.view.MultiTabViewPager
import com.qq.reader.module.readpage.business.endpage.view.ReadEndPageRecommendDialog
import com.qq.reader.module.readerui.view.ThemeImageView
import com.qq.reader.module.readerui.view.ThemeTextView
import com.qq.reader.statistics.EventTrackAgent
import com.qq.reader.statistics.StatisticsBinder
import com.qq.reader.statistics.data.IStatistical
import com.qq.reader.widget.FixedSpeedScroller
import com.xx.reader.R
import com.xx.reader.R.id as ResIds
import com.ixlefen.baseutil.YWCommonUtil

class ReaderEndPageRecommendFragmentTypeC : ReaderBaseFragment() {
    /**
     * Set in onViewCreated; calling getDynamicPageId before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mEndPageRecommendMode: ReadEndPageRecommendDialog.EndPageRecommendMode

    private lateinit var mList: ArrayList<ReadEndPageRecommendDialog.RecommendBook>

    private var mRootView: View? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflated without a parent and, unlike TypeB, given no horizontal padding; the root's
        // first child carries the page name for statistics.
        mRootView = inflater.inflate(R.layout.layout_read_end_page_recommend_3book_horizontal, null)
        StatisticsBinder.bindPageName(
            (mRootView as ViewGroup).getChildAt(0),
            "ReaderEndPageRecommendFragmentTypeC"
        )
        return mRootView
    }

    override fun getDynamicPageId(): String {
        return mEndPageRecommendMode.pageId().toString()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Without arguments, the method returns before super and before any lookup. The parent is
        // dismissed only if it is a showing ReadEndPageRecommendDialog whose activity is not
        // finishing.
        if (hashArguments == null) {


            if (parentFragment != null && parentFragment!!.activity != null && !parentFragment!!.activity!!.isFinishing
                && parentFragment is ReadEndPageRecommendDialog && (parentFragment as ReadEndPageRecommendDialog).isShowing
            ) {
                (parentFragment as ReadEndPageRecommendDialog).dismiss()
            }

            return
        }
        mList = hashArguments!!.get("mBookList") as ArrayList<ReadEndPageRecommendDialog.RecommendBook>
        mEndPageRecommendMode = hashArguments!!.get("mEndPageRecommendMode") as ReadEndPageRecommendDialog.EndPageRecommendMode
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<TextView>(ResIds.drawer_title).text = mEndPageRecommendMode.title()
        // A null or empty time hides the clock and the time views and gives the swipe button 40dp
        // of vertical padding instead of 9dp.
        if (!TextUtils.isEmpty(mEndPageRecommendMode.time())) {
            requireView().findViewById<TextView>(ResIds.drawer_time).text = mEndPageRecommendMode.time()
            requireView().findViewById<ThemeTextView>(ResIds.swipe)
                .setPadding(0, YWCommonUtil.dpToPx(9.0f), 0, YWCommonUtil.dpToPx(9.0f))
        } else {
            requireView().findViewById<ImageView>(ResIds.clock_img).visibility = View.GONE
            requireView().findViewById<TextView>(ResIds.drawer_time).visibility = View.GONE
            requireView().findViewById<ThemeTextView>(ResIds.swipe)
                .setPadding(0, YWCommonUtil.dpToPx(40.0f), 0, YWCommonUtil.dpToPx(40.0f))
        }

        // The separate link and its arrow are hidden, since the swipe button set up below opens
        // the same recommend page.
        requireView().findViewById<ThemeTextView>(ResIds.to_recommendPage).visibility = View.GONE
        requireView().findViewById<ThemeImageView>(ResIds.right_arrow).visibility = View.GONE

        requireView().findViewById<ThemeTextView>(ResIds.swipe)
            .setOnClickListener {
                JumpActivityUtil.openRecommendPage(
                    activity, null, false, "100001", 0
                )
                EventTrackAgent.onClick(it)
            }


        // Runs only after mList has been read, since the adapter is built from it and the pager is
        // found through requireView.
        setData()

        StatisticsBinder.bindStatistical(
            requireView().findViewById<ThemeTextView>(ResIds.swipe), IStatistical { }
        )
    }

    /**
     * 设置数据
     */
    fun setData() {
        val viewPager = requireView().findViewById<MultiTabViewPager>(ResIds.common_tab_viewpager)
        // Keeps two pages on each side of the current one alive, so nearby pages are not rebuilt
        // while swiping.
        viewPager.offscreenPageLimit = 2
        setScrollerelocity(requireView().findViewById(ResIds.common_tab_viewpager))
        // If the fragment has no activity, the adapter is null and the pager shows no pages.
        val adapter = activity?.let { EndPagePagerAdapter(it, mList) }
        requireView().findViewById<MultiTabViewPager>(ResIds.common_tab_viewpager).adapter = adapter
    }

    /**
     * 用自定义Scroller替换ViewPager的mScroller
     */
    private fun setScrollerelocity(viewPager: ViewPager) {
        try {
            // The field is looked up on ViewPager, where it is declared, so setting it also works
            // on the MultiTabViewPager instance passed in.
            val mScroller = ViewPager::class.java.getDeclaredField("mScroller")
            mScroller.isAccessible = true
            val mscroller = FixedSpeedScroller(
                viewPager.context,
                null
            )
            mScroller[viewPager] = mscroller
        } catch (e: NoSuchFieldException) {
            e.printStackTrace()
        } catch (e: IllegalArgumentException) {
            e.printStackTrace()
        } catch (e: IllegalAccessException) {
            e.printStackTrace()
        }
    }

    /**
     * Splits books into pages of three. Each page is a GroupOf3VerBookEndPage that receives the
     * whole list plus its start offset.
     */
    class EndPagePagerAdapter(
        private val context: Context,
        private val books: ArrayList<ReadEndPageRecommendDialog.RecommendBook>

    ) : PagerAdapter() {


        override fun getCount(): Int {
            // Rounds up size / 3: 7 books give 3 pages, 6 books give 2, and an empty list gives no
            // pages.
            return (books.size + 2) / 3
        }

        override fun isViewFromObject(view: View, `object`: Any): Boolean {
            // instantiateItem returns the page view itself as the key, so the page matches when
            // the view and the key are the same object.
            return view == `object`
        }

        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            // The key is the view that instantiateItem added, so it can be removed directly.
            container.removeView(`object` as View)
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val view =
                GroupOf3VerBookEndPage(context)
            // The start offset is position times three: with 7 books, page 2 starts at book 6, the
            // only book left from there.
            view.setData(books, position * 3)
            container.addView(view as View?)
            return view
        }

    }
}
