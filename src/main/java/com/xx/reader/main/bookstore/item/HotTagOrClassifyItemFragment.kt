/*
 * Shows one drawer's book list in a grid RecyclerView, either as a vertical four-column grid of
 * cover cards (hot tag type) or as a horizontal five-row grid of title and intro entries (classify
 * type). onCreateView reads the drawer item, type and cid from the arguments and returns a bare
 * recycler view, and onViewCreated then attaches decoration, layout manager and adapter in that
 * order. The nested adapter picks one view holder kind per drawer type, binds each book, attaches
 * statistics fields to the row and opens the book detail on click. Lifecycle and visibility
 * callbacks are forwarded to EventTrackAgent.
 */
package com.xx.reader.main.bookstore.item

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonObject
import com.qq.reader.common.utils.UniteCover
import com.qq.reader.statistics.EventTrackAgent
import com.qq.reader.statistics.StatisticsBinder
import com.xx.reader.R
import com.xx.reader.bookstore.BookstoreServiceImpl
import com.xx.reader.common.part.verbook.VerBookPartView
import com.xx.reader.common.part.verbook.VerBookPartViewModel
import com.qq.reader.common.imagepicker.view.GridSpacingItemDecoration
import com.xx.reader.common.ui.SpacingItemDecoration
import com.xx.reader.main.bookstore.view.NoScrollConflictRecyclerView
import com.xx.reader.main.bookstore.bean.BookItem
import com.xx.reader.main.bookstore.bean.DrawerItem
import com.ixlefen.baseutil.YWResUtil
import com.ixlefen.baseutil.getDrawableFromRes

class HotTagOrClassifyItemFragment: Fragment() {

    private var drawerItem: DrawerItem? = null
    private var drawerType: Int = TYPE_HOTTAG
    private var drawerCid: String = ""
    private var rootRecyclerView: RecyclerView? = null
    private var recyclerAdapter: BookItemAdapter? = null
    private var gridLayoutManager: GridLayoutManager? = null


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        context ?: return null
        drawerItem = arguments?.getSerializable(DRAWER_DATA_BUNDLE_KEY) as? DrawerItem
        // Bundle.getInt returns 0 for a missing key, which equals TYPE_HOTTAG, so the fallback
        // after the elvis only matters when arguments itself is null.
        drawerType = arguments?.getInt(DRAWER_TYPE_BUNDLE_KEY) ?: TYPE_HOTTAG
        drawerCid = arguments?.getString(DRAWER_CID_BUNDLE_KEY, "").toString()
        // Returning a null view here means the fragment framework never calls onViewCreated, so
        // setupRecyclerView is skipped when there is no drawer item.
        drawerItem ?: return null
        // The view is built in code with no layout file; it stays empty until setupRecyclerView
        // gives it a layout manager and adapter.
        rootRecyclerView = NoScrollConflictRecyclerView(requireContext())
        return rootRecyclerView
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Runs after onCreateView, so drawerType, drawerItem and rootRecyclerView are already
        // filled in.
        setupRecyclerView()
        EventTrackAgent.trackFragmentViewCreated(this, view, savedInstanceState)
    }

    private fun setupRecyclerView() {
        // For a vertical grid the span count is columns, for a horizontal grid it is rows, so
        // classify books fill five rows and scroll sideways.
        val columnCount = when(drawerType) {
            TYPE_HOTTAG -> 4
            TYPE_CLASSIFY -> 5
            else -> 0
        }
        gridLayoutManager = GridLayoutManager(context, columnCount)
        when(drawerType) {
            TYPE_HOTTAG -> {
                // A single 12dp value is passed for the grid gaps, which keeps the hot tag cells
                // evenly spaced.
                val spacing = YWResUtil.getDimension2(context, R.dimen.common_dp_12)
                rootRecyclerView?.addItemDecoration(
                    GridSpacingItemDecoration(
                        columnCount,
                        spacing.toInt(),
                        false
                    )
                )
                //热门标签格子是挨着的，横向的间距与纵向的相同
                gridLayoutManager?.orientation = GridLayoutManager.VERTICAL
            }

            TYPE_CLASSIFY -> {
                // Classify entries get separate 8dp and 12dp gaps.
                val vSpacing = YWResUtil.getDimension2(context, R.dimen.common_dp_8)
                val hSpacing = YWResUtil.getDimension2(context, R.dimen.common_dp_12)
                rootRecyclerView?.addItemDecoration(
                    SpacingItemDecoration(
                        vSpacing.toInt(),
                        hSpacing.toInt()
                    )
                )
                //书籍横向滑动
                gridLayoutManager?.orientation = GridLayoutManager.HORIZONTAL
            }

            else -> {}
        }
        rootRecyclerView?.layoutManager = gridLayoutManager
        // The drawer keyword is only used as the "key" statistics field, and is an empty string
        // when absent.
        recyclerAdapter = BookItemAdapter(drawerType, drawerItem?.drawerInfo?.keyword ?: "")
        rootRecyclerView?.adapter = recyclerAdapter
        // Called after the adapter is attached so that notifyDataSetChanged refreshes the visible
        // list.
        recyclerAdapter?.setDrawerData(drawerItem, drawerCid)
    }

    /**
     * Each adapter instance serves one drawer type, so every row it creates uses the same holder
     * kind.
     */
    class BookItemAdapter(
        private val drawerType: Int,
        private val key: String
    ): RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        private var bookList: List<BookItem>? = null
        private var drawerItem: DrawerItem? = null
        private var cid: String = ""

        /**
         * Replaces the whole list at once; a null drawer item leaves bookList null and
         * getItemCount returns 0.
         */
        fun setDrawerData(drawerItem: DrawerItem?, cid: String) {
            this.drawerItem = drawerItem
            bookList = drawerItem?.bookList
            this.cid = cid
            notifyDataSetChanged()
        }


        override fun getItemCount(): Int {
            return bookList?.size ?: 0
        }

        override fun getItemViewType(position: Int): Int {
            // Every position reports the drawer type, so onCreateViewHolder receives TYPE_HOTTAG
            // or TYPE_CLASSIFY here.
            return drawerType
        }

        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): RecyclerView.ViewHolder {
            // Any view type other than the two known ones falls back to a hot tag holder.
            var holder: RecyclerView.ViewHolder = HotTagViewHolder(parent)
            when(viewType) {
                TYPE_HOTTAG -> {
                    holder = HotTagViewHolder(parent)
                }

                TYPE_CLASSIFY -> {
                    holder = ClassifyViewHolder(parent)
                }

            }
            return holder
        }

        override fun onBindViewHolder(
            holder: RecyclerView.ViewHolder,
            position: Int
        ) {
            val item = bookList?.get(position)
            if (holder is HotTagViewHolder) {
                holder.bindBook(item)
            }
            else if (holder is ClassifyViewHolder) {
                holder.bindBook(item)
            }

            // x5 carries a small JSON text, for example {"bid":"123","key":"romance"} for book 123
            // under keyword romance.
            val statObj = JsonObject().apply {
                this.addProperty("bid", item?.cbId?.toString())
                this.addProperty("key", key)
            }
            StatisticsBinder.bindStatistical(holder.itemView) {
                it?.put("did", "module")
                it?.put("dt", "bid")
                it?.put("cl",cid)
                it?.put("x2","2")
                it?.put("x5",statObj.toString())
                it?.put("param","stat_params=${item?.statParams}")
            }

            // The listener is reset on every bind, so a recycled row opens the book it currently
            // shows.
            holder.itemView.setOnClickListener {
                BookstoreServiceImpl.openBookDetail(holder.itemView.context as? Activity,item?.cbId,false)
                EventTrackAgent.onClick(it)
            }
        }
    }


    class HotTagViewHolder(
        private val viewParent: ViewGroup
    ): RecyclerView.ViewHolder(VerBookPartView(viewParent.context)) {

        fun bindBook(item: BookItem?) {
            // A missing book or id falls back to id 0 for the cover lookup.
            val cbId = item?.cbId ?: 0L
            val coverUrl = UniteCover.getMatchIconUrlByBid(cbId)
            val viewModel = VerBookPartViewModel(coverUrl, item?.bookName, item?.authorName, item?.cornerMark)
            (itemView as? VerBookPartView)?.setPartViewModel(viewModel)
        }
    }

    class ClassifyViewHolder(
        private val viewParent: ViewGroup
    ): RecyclerView.ViewHolder(LayoutInflater.from(viewParent.context).inflate(R.layout.bookstore_classify_item_viewholder, null)) {

        /**
         * These views are nullable, so binding silently skips any view that the inflated layout
         * does not contain.
         */
        private val titleView: TextView? = itemView.findViewById(R.id.bookstore_classify_item_title)
        private val introView: TextView? = itemView.findViewById(R.id.bookstore_classify_item_brief_intro)
        private val hotIconView: ImageView? = itemView.findViewById(R.id.bookstore_classify_item_hot)

        fun bindBook(item: BookItem?) {
            titleView?.text = item?.bookName ?: "书籍名称"
            // Carriage returns and newlines become spaces so the intro reads as one line, e.g.
            // "Part one\r\nPart two" becomes "Part one  Part two" before trimming.
            val brief = item?.intro?.replace("\r", " ")?.replace("\n", " ")
            introView?.text = brief?.trim()
            // Positions 0, 1 and 2 get the hot icon and all later positions get the plain one;
            // NO_POSITION (-1) also falls to the plain icon.
            val hotIconRes = when(bindingAdapterPosition) {
                0, 1, 2 -> {
                    R.drawable.category_hot_hot
                }
                else -> {
                    R.drawable.category_hot
                }
            }
            val iconDrawable = getDrawableFromRes(hotIconRes, viewParent.context)
            // The icon is applied as the view background rather than as its image source.
            hotIconView?.background = iconDrawable
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventTrackAgent.trackFragmentDestroy(this)
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        EventTrackAgent.trackObjectVisibility(this,hidden)
    }

    override fun onPause() {
        super.onPause()
        EventTrackAgent.trackFragmentPause(this)
    }

    override fun onResume() {
        super.onResume()
        EventTrackAgent.trackFragmentResume(this)
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        EventTrackAgent.trackObjectVisible(this , isVisibleToUser)
    }

    companion object {
        /**
         * These type values serve both as the bundle argument and as the adapter view type, so
         * they must stay distinct.
         */
        val TYPE_HOTTAG = 0
        val TYPE_CLASSIFY = 1
        val DRAWER_DATA_BUNDLE_KEY = "drawer_item"
        val DRAWER_TYPE_BUNDLE_KEY = "drawer_type"
        val DRAWER_CID_BUNDLE_KEY = "drawer_cid"

    }
}
