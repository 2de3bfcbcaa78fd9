/*
 * Shows a recommended-book list inside an end-page recommendation dialog. onCreateView inflates
 * the layout, and onViewCreated reads the book list and mode from hashArguments and fills in the
 * title, the time and the jump button. setData then attaches a one-column RecyclerView.
 * RecycleGridAdapter draws one ReadEndPageSingleBookItemView per book and adds a footer view as
 * the final row. If hashArguments is null, the fragment closes its parent
 * ReadEndPageRecommendDialog instead of filling anything, so mList and mEndPageRecommendMode stay
 * unassigned.
 */
package com.qq.reader.module.bookstore.qnative.fragment

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.qq.reader.activity.ReaderBaseFragment
import com.qq.reader.common.utils.JumpActivityUtil
import com.qq.reader.module.bookstore.qnative.card.bookview.ReadEndPageSingleBookItemView
import com.qq.reader.module.readpage.business.endpage.view.ReadEndPageRecommendDialog
import com.qq.reader.module.readpage.business.endpage.view.ReadEndPageRecommendDialog.EndPageRecommendMode
import com.qq.reader.module.readpage.business.endpage.view.ReadEndPageRecommendDialog.RecommendBook
import com.qq.reader.module.readerui.view.ThemeTextView
import com.qq.reader.statistics.EventTrackAgent
import com.qq.reader.statistics.StatisticsBinder
import com.xx.reader.R
import com.ixlefen.baseutil.YWCommonUtil

class ReaderEndPageRecommendFragmentTypeD : ReaderBaseFragment() {

    private var mRootView: View? = null
    /**
     * Both lateinit fields are assigned only in onViewCreated, and only when hashArguments is
     * present; reading either one before that throws.
     */
    private lateinit var mList : ArrayList<RecommendBook>
    private lateinit var mEndPageRecommendMode: EndPageRecommendMode

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The layout is inflated with no parent, so the root's layout params are not resolved
        // against container.
        mRootView = inflater.inflate(R.layout.layout_read_end_page_recommend_list, null)
        // This assumes the inflated root is a ViewGroup; its first child, not the root itself,
        // carries the page name for statistics.
        StatisticsBinder.bindPageName((mRootView as ViewGroup).getChildAt(0),"ReaderEndPageRecommendFragmentTypeD")
        return mRootView
    }

    override fun getDynamicPageId(): String {
        // This needs mEndPageRecommendMode to be set in onViewCreated first, and it returns the
        // page id as a string.
        return "${mEndPageRecommendMode.pageId()}"
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Without arguments there is nothing to show, so the parent dialog is dismissed if its
        // activity is alive and it is still showing; super.onViewCreated is skipped.
        if(hashArguments == null ){
            val parentFragment = parentFragment
            if (parentFragment != null) {
                val activity = parentFragment.activity
                if (activity != null && !activity.isFinishing) {
                    if (getParentFragment() is ReadEndPageRecommendDialog) {
                        if ((getParentFragment() as ReadEndPageRecommendDialog).isShowing) {
                            (getParentFragment() as ReadEndPageRecommendDialog).dismiss()
                        }
                    }
                }
            }
            return
        }
        // Both keys must hold values of these types; a missing or mistyped value makes the cast
        // fail.
        mList = hashArguments["mBookList"] as ArrayList<RecommendBook>
        mEndPageRecommendMode = hashArguments["mEndPageRecommendMode"] as EndPageRecommendMode
        super.onViewCreated(view, savedInstanceState)
        val title = requireView().findViewById<TextView>(R.id.drawer_title)
        title.text = mEndPageRecommendMode.title()
        // A null or empty time hides both the clock icon and the time text instead of leaving them
        // blank.
        if (!TextUtils.isEmpty(mEndPageRecommendMode.time())) {
            val time = requireView().findViewById<TextView>(R.id.drawer_time)
            time.text = mEndPageRecommendMode.time()
        } else {
            val clockIcon = requireView().findViewById<ImageView>(R.id.clock_img)
            clockIcon.visibility = View.GONE
            val time = requireView().findViewById<TextView>(R.id.drawer_time)
            time.visibility = View.GONE
        }
        requireView().findViewById<ThemeTextView>(R.id.to_recommendPage)
            .setOnClickListener {
                // Opens the recommendation page with fixed arguments, then reports the click for
                // statistics.
                JumpActivityUtil.goToRecommendPage(activity, null, false, "100001",0)
                EventTrackAgent.onClick(it)
            }
        // This must run after mList is assigned, because the adapter is built from it.
        setData()
        StatisticsBinder.bindStatistical(requireView().findViewById<ThemeTextView>(R.id.to_recommendPage)) { }
    }

    /**
     * Each call builds a fresh footer view and a new adapter, replacing whatever the RecyclerView
     * held before.
     */
    fun setData() {
        val layoutInflater = LayoutInflater.from(context)
        val footerView = layoutInflater.inflate(
            R.layout.layout_read_end_page_recommend_list_footer,
            null, false
        )
        // A span count of 1 makes the grid a single column.
        requireView().findViewById<RecyclerView>(R.id.booklist).layoutManager =
            GridLayoutManager(context, 1)
        // If the fragment has no activity, the adapter is set to null and the list stays empty.
        requireView().findViewById<RecyclerView>(R.id.booklist).adapter =
            activity?.let { RecycleGridAdapter(it, mList).setFooterView(footerView) }
    }

    /**
     * Lays out data followed by one footer row; for 3 books, getItemCount returns 4, positions 0
     * to 2 are books and position 3 is the footer.
     */
    class RecycleGridAdapter (private val context: Context, private var data : List<RecommendBook>) : RecyclerView.Adapter<RecycleGridAdapter.VH>() {

        private var footerView: View? = null
        private val footerType = 1
        private val bookType = 2


        /**
         * The footer holder is returned only when a footer view was set and the type is
         * footerType; every other case builds a new book item view with 10dp top and bottom
         * padding.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
            footerView?.let {
                if (viewType == footerType) {
                    return VH(it)
                }
            }
            return VH(ReadEndPageSingleBookItemView(context).apply {
                // 设置内边距
                setPadding(0, YWCommonUtil.dpToPx(10f), 0, YWCommonUtil.dpToPx(10f))
            })
        }

        override fun getItemCount(): Int {
            return data.size + 1
        }

        override fun onBindViewHolder(holder: VH, position: Int) {
            // Footer rows are left unbound; book positions map directly to data indexes because
            // the footer is always last.
            if (getItemViewType(position) == bookType) {
                data[position].let {
                    holder.getBookView()?.setData(it,context as Activity)
                }
            }
        }

        fun setFooterView(footerView: View): RecycleGridAdapter {
            this.footerView = footerView
            return this
        }

        inner class VH(view: View) : RecyclerView.ViewHolder(view) {
            private var bookView: ReadEndPageSingleBookItemView? = null
            init {
                // A holder wraps a book view unless its itemView is the footer view, so footer
                // holders return null from getBookView.
                if (itemView != footerView) {
                    bookView = view as ReadEndPageSingleBookItemView
                }
            }

            fun getBookView() : ReadEndPageSingleBookItemView? {
                return bookView
            }
        }

        override fun getItemViewType(position: Int): Int {
            // The last position is the footer even when data is empty, so an empty list shows only
            // the footer.
            return if (position == itemCount - 1) {
                footerType
            } else bookType
        }
    }
}
