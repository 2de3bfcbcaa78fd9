/*
 * Shows three recommended books at a time from a list passed in through hashArguments, inside a
 * ReadEndPageRecommendDialog. onViewCreated reads the list and the mode, then fills the title and
 * the optional time row. It then calls setData, and each tap on the swipe button moves the shared
 * start index swipeSeed forward by three and calls setData again. The other button opens the
 * recommend page. Without arguments, the parent dialog is dismissed and nothing is filled.
 */
package com.qq.reader.module.bookstore.qnative.fragment

import android.os.Bundle
import android.os.Message
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.qq.reader.activity.ReaderBaseFragment
import com.qq.reader.common.utils.JumpActivityUtil
import com.qq.reader.module.bookstore.qnative.card.bookview.ReadEndPageSingleBookItemView
import com.qq.reader.module.readpage.business.endpage.view.ReadEndPageRecommendDialog
import com.qq.reader.module.readerui.view.ThemeTextView
import com.qq.reader.statistics.EventTrackAgent
import com.qq.reader.statistics.StatisticsBinder
import com.qq.reader.statistics.data.IStatistical
import com.xx.reader.R
import com.xx.reader.R.id as ResIds
import com.ixlefen.baseutil.YWCommonUtil

open class ReaderEndPageRecommendFragmentTypeB : ReaderBaseFragment() {

    /**
     * Index into mList of the first of the three books shown; it always stays below the list size.
     */
    private var swipeSeed = 0

    /**
     * Set in onViewCreated from hashArguments; reading it earlier, as getDynamicPageId would,
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var mEndPageRecommendMode: ReadEndPageRecommendDialog.EndPageRecommendMode

    private lateinit var mList: ArrayList<ReadEndPageRecommendDialog.RecommendBook>

    private var mRootView: View? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflated without a parent; the root is cast to ViewGroup so that its first child can
        // carry the page name for statistics.
        mRootView = inflater.inflate(R.layout.layout_read_end_page_recommend_3book_random, null)
        StatisticsBinder.bindPageName(
            (mRootView as ViewGroup).getChildAt(0),
            "ReaderEndPageRecommendFragmentTypeB"
        )
        mRootView?.setPadding(
            YWCommonUtil.dpToPx(16.0f),
            0,
            YWCommonUtil.dpToPx(16.0f),
            0
        )
        return mRootView
    }

    override fun getDynamicPageId(): String {
        return mEndPageRecommendMode.pageId().toString()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Without arguments, the fields stay unset, so the method returns before super and before
        // any view lookup. The parent is dismissed only if it is a showing
        // ReadEndPageRecommendDialog whose activity is not finishing.
        if (hashArguments == null) {


            if (parentFragment != null && parentFragment!!.activity != null && !parentFragment!!.activity!!.isFinishing
                && parentFragment is ReadEndPageRecommendDialog && (parentFragment as ReadEndPageRecommendDialog).isShowing
            ) {
                (parentFragment as ReadEndPageRecommendDialog).dismiss()
            }

            return
        }
        mList = hashArguments!!.get("mBookList") as ArrayList<ReadEndPageRecommendDialog.RecommendBook>
        mEndPageRecommendMode =
            hashArguments!!.get("mEndPageRecommendMode") as ReadEndPageRecommendDialog.EndPageRecommendMode
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<TextView>(ResIds.drawer_title).text =
            mEndPageRecommendMode.title()
        // A null or empty time hides the clock and the time views, and the swipe button's vertical
        // padding grows from 9dp to 40dp.
        if (!TextUtils.isEmpty(mEndPageRecommendMode.time())) {
            requireView().findViewById<TextView>(ResIds.drawer_time).text =
                mEndPageRecommendMode.time()
            requireView().findViewById<ThemeTextView>(ResIds.swipe)
                .setPadding(0, YWCommonUtil.dpToPx(9.0f), 0, YWCommonUtil.dpToPx(9.0f))
        } else {
            requireView().findViewById<ImageView>(ResIds.clock_img).visibility = View.GONE
            requireView().findViewById<TextView>(ResIds.drawer_time).visibility = View.GONE
            requireView().findViewById<ThemeTextView>(ResIds.swipe)
                .setPadding(0, YWCommonUtil.dpToPx(40.0f), 0, YWCommonUtil.dpToPx(40.0f))
        }
        requireView().findViewById<ThemeTextView>(ResIds.to_recommendPage)
            .setOnClickListener {
                JumpActivityUtil.openRecommendPage(
                    activity, null, false, "100001", 0
                )
                EventTrackAgent.onClick(it)
            }

        // mList must hold at least one book, both here and in the click handler, because both
        // index into the list and divide by its size.
        setData(swipeSeed)
        requireView().findViewById<ThemeTextView>(ResIds.swipe)
            .setOnClickListener {
                // With 7 books, swipeSeed goes from 0 to 3, then to 6, then to 9 % 7 = 2, so the
                // third tap shows books 2, 3 and 4.
                swipeSeed += 3
                swipeSeed %= mList.size
                setData(swipeSeed)
                EventTrackAgent.onClick(it)
            }

        StatisticsBinder.bindStatistical(
            requireView().findViewById<ThemeTextView>(ResIds.to_recommendPage), IStatistical { }
        )
        StatisticsBinder.bindStatistical(
            requireView().findViewById<ThemeTextView>(ResIds.swipe), IStatistical { }
        )
    }

    /**
     * 设置数据
     */
    open fun setData(index: Int) {
        // The indices wrap so that all three slots are filled. With 5 books and index 3, the slots
        // show books 3, 4 and 0. With fewer than three books, some books repeat: 2 books at index
        // 1 give 1, 0 and 1.
        val index1: Int = (index + 1) % mList.size
        val index2 = (index + 2) % mList.size

        requireView().findViewById<ReadEndPageSingleBookItemView>(ResIds.book0).setData(
            mList[index], requireActivity()
        )
        requireView().findViewById<ReadEndPageSingleBookItemView>(ResIds.book1).setData(
            mList[index1], requireActivity()
        )
        requireView().findViewById<ReadEndPageSingleBookItemView>(ResIds.book2).setData(
            mList[index2], requireActivity()
        )
    }

    override fun handleMessageImp(message: Message): Boolean {
        return super.handleMessageImp(message)
    }
}
