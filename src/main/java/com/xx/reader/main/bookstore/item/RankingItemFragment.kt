/*
 * Shows one ranking drawer's books as a horizontally scrolling grid of four rows, read from a
 * DrawerItem serialized into the fragment arguments. onCreateView builds the RecyclerView with a
 * lazily created GridLayoutManager and a snap helper. onViewCreated then reads the arguments and
 * installs the adapter only when a DrawerItem is present. The adapter passes each book and the
 * whole DrawerItem to RankItemViewHolder.bind, which fills in the name, cover, rank number, tags
 * or recommendation words, item width and statistics parameters. The lifecycle overrides mostly
 * report events to EventTrackAgent, and onPageSelected lets the host scroll back to the first
 * item.
 */
package com.xx.reader.main.bookstore.item

import android.content.res.ColorStateList
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.qq.reader.common.stat.spider.AppStaticUtils
import com.qq.reader.common.utils.UniteCover
import com.qq.reader.component.logger.Logger
import com.qq.reader.statistics.EventTrackAgent
import com.qq.reader.statistics.StatisticsBinder
import com.xx.reader.R
import com.xx.reader.bookstore.BookstoreServiceImpl
import com.xx.reader.main.bookstore.view.NoScrollConflictRecyclerView
import com.xx.reader.main.bookstore.bean.BookItem
import com.xx.reader.main.bookstore.bean.DrawerItem
import com.xx.reader.main.bookstore.bean.TagInfo
import com.ixlefen.baseutil.YWResUtil
import com.ixlefen.component.imageloader.YWImageLoader

class RankingItemFragment : Fragment() {

    private var rootRecyclerView: RecyclerView? = null
    private var drawerItem: DrawerItem? = null
    /**
     * Created on first access in onCreateView, after the context null check, and kept across view
     * recreation, which is why onDestroyView detaches it.
     */
    private val gridLayoutManager by lazy { GridLayoutManager(context, 4) }

    private fun setupRecyclerView() {
        //绑定RecyclerView的适配器
        rootRecyclerView?.adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            override fun getItemCount(): Int {
                // Rounds the book count down to a multiple of 4 so every column of the four-row
                // grid is full: 10 books show 8, 3 books show none, and a null list gives 0.
                return (drawerItem?.bookList?.size ?: 0) / 4 * 4
            }

            override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
                //绑定RankItemViewHolder
                val data = drawerItem?.bookList?.get(position)
                (holder as? RankItemViewHolder)?.bind(data, drawerItem)
                // The listener is set again on every bind so that a recycled holder opens the book
                // it now shows; a missing cbId is passed on as null.
                holder.itemView.setOnClickListener { view ->
                    BookstoreServiceImpl.openBookDetail(activity, data?.bookInfo?.cbId, false)
                    EventTrackAgent.onClick(view)
                }
            }

            override fun onCreateViewHolder(
                parent: ViewGroup,
                viewType: Int
            ): RecyclerView.ViewHolder {
                return RankItemViewHolder(parent)
            }

        }
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Returning null here means no view exists, so onViewCreated is not called and no adapter
        // is set.
        if (context == null) return null
        //使用处理滑动冲突的RecyclerView
        rootRecyclerView = NoScrollConflictRecyclerView(requireContext())
        //4行的网格布局
        rootRecyclerView?.layoutManager = gridLayoutManager
        rootRecyclerView?.overScrollMode = RecyclerView.OVER_SCROLL_NEVER
        //滑动停止时吸附对齐
        val snapHelper = RankingSnapHelper()
        snapHelper.attachToRecyclerView(rootRecyclerView)
        //横向滚动
        gridLayoutManager.setOrientation(GridLayoutManager.HORIZONTAL)
        return rootRecyclerView
    }

    fun onPageSelected() {
        Logger.i(TAG, "onPageSelected invoked.", true)
        // Jumps back to the first column without animation.
        rootRecyclerView?.scrollToPosition(0)
    }

    override fun onResume() {
        super.onResume()
        Logger.i(TAG, "onResume invoked.", true)
        EventTrackAgent.trackFragmentResume(this)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Any value under this key that is not a DrawerItem casts to null.
        drawerItem = arguments?.getSerializable(DRAWER_DATA_BUNDLE_KEY) as? DrawerItem
        // Without data the adapter is never set, so the grid stays empty, but the view-created
        // event is still reported.
        if (drawerItem == null) {
            EventTrackAgent.trackFragmentViewCreated(this, view, savedInstanceState)
            return
        }
        setupRecyclerView()
        EventTrackAgent.trackFragmentViewCreated(this, view, savedInstanceState)
    }

    override fun onDestroyView() {
        // The lazy manager outlives the view, and RecyclerView rejects a LayoutManager that is
        // still attached to another RecyclerView, so it is detached here so a recreated view can
        // take it again.
        rootRecyclerView?.layoutManager = null
        super.onDestroyView()
    }

    override fun onDestroy() {
        super.onDestroy()
        EventTrackAgent.trackFragmentDestroy(this)
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        EventTrackAgent.trackObjectVisibility(this, hidden)
    }

    override fun onPause() {
        super.onPause()
        EventTrackAgent.trackFragmentPause(this)
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        EventTrackAgent.trackObjectVisible(this, isVisibleToUser)
    }

    companion object {
        private const val TAG = "RankingItemFragment"
        private const val DRAWER_DATA_BUNDLE_KEY = "drawer_item"

    }

    class RankItemViewHolder(private val viewParent: ViewGroup) :
        RecyclerView.ViewHolder(
            LayoutInflater.from(viewParent.context)
                .inflate(R.layout.bookstore_rank_item_viewholder, viewParent, false)
        ) {

        private var coverView: ImageView? = null

        private var nameView: TextView? = null

        private var rankView: TextView? = null

        private var recommendView: TextView? = null
        private var tagView: TextView? = null
        private var freeTagView: TextView? = null

        init {
            coverView = itemView.findViewById(R.id.bookstore_rankitem_bookcover)
            nameView = itemView.findViewById(R.id.bookstore_rankitem_bookname)
            rankView = itemView.findViewById(R.id.bookstore_rankitem_rankingnum)
            recommendView = itemView.findViewById(R.id.bookstore_rankitem_recommend_words)
            tagView = itemView.findViewById(R.id.bookstore_rankitem_tag)
            freeTagView = itemView.findViewById(R.id.bookstore_rankitem_freetag)
        }

        /**
         * Sets every view on each call, including visibility in both directions, because holders
         * are recycled and would otherwise keep the previous book's state.
         */
        fun bind(data: BookItem?, drawerItem: DrawerItem?) {
            val info = data?.bookInfo
            //设置书籍名字
            nameView?.text = info?.bookName ?: ""
            //根据书籍id获取封面地址
            val coverId = info?.cbId ?: 0L
            val coverUrl = UniteCover.getMatchIconUrlByBid(coverId)
            //加载封面
            YWImageLoader.loadImage(coverView, coverUrl)
            // The rank comes from the adapter position, not from the data, so position 0 shows 1;
            // positions 0 to 2, the top of the first column, get the emphasis color.
            rankView?.text = "${absoluteAdapterPosition + 1}"
            //前三名使用主题色的排名，其余使用默认排名色彩
            if (absoluteAdapterPosition < 3) {
                rankView?.setTextColor(
                    YWResUtil.getColor(
                        itemView.context,
                        R.color.secondary_surface_emphasis
                    )
                )
            } else {
                rankView?.setTextColor(
                    YWResUtil.getColor(
                        itemView.context,
                        R.color.neutral_content
                    )
                )
            }
            //超过两个标签时只取前两个，用·连接
            fun List<TagInfo>?.convertToString(): String {
                // Tags A, B, C become "A·B·" in the loop and "A·B" after the trim; an empty or
                // null list returns an empty string and skips the trim.
                val temp = if ((this?.size ?: 0) > 2) this?.subList(0, 2) else this
                var tagStr = ""
                temp?.forEach {
                    tagStr += (it.tagName + "·")
                }
                if (tagStr.contains('·')) {
                    tagStr = tagStr.substring(0, tagStr.length - 1)
                }
                return tagStr
            }
            //先绑定具体的标签
            if (info?.tagList != null) {
                tagView?.visibility = View.VISIBLE
                tagView?.text = info.tagList.convertToString()
            } else {
                tagView?.visibility = View.GONE
            }

            //有推荐语时显示推荐语并隐藏标签
            if (!TextUtils.isEmpty(data?.recInfo?.recWords)) {
                recommendView?.text = data?.recInfo?.recWords
                recommendView?.visibility = View.VISIBLE
                tagView?.visibility = View.GONE
                val colorStateList = ColorStateList.valueOf(
                    YWResUtil.getColor(
                        itemView.context,
                        R.color.secondary_background
                    )
                )
                val radius = YWResUtil.getDimension2(
                    itemView.context,
                    R.dimen.common_dp_4
                )
                recommendView?.background = GradientDrawable().apply {
                    this.setColor(colorStateList)
                    // Eight values stand for four corners, each with an x and a y radius, all set
                    // to the same 4dp.
                    cornerRadii = floatArrayOf(
                        radius, radius, radius, radius,
                        radius, radius, radius, radius
                    )
                }
            } else {
                recommendView?.visibility = View.GONE
                // Elvis binds tighter than ==, so this reads (size ?: 0) == 0, which is true for a
                // null or empty tag list.
                if (info?.tagList?.size ?: 0 == 0) {
                    tagView?.visibility = View.VISIBLE
                    tagView?.text = info?.cate3Name
                }
            }


            //显示角标
            if (!TextUtils.isEmpty(data?.bookInfo?.cornerMark)) {
                freeTagView?.visibility = View.VISIBLE
                freeTagView?.text = data?.bookInfo?.cornerMark
            } else {
                freeTagView?.visibility = View.GONE
            }
            //角标始终隐藏
            freeTagView?.visibility = View.GONE
            //设置固定宽度
            val lp = itemView.layoutParams
            // The width goes back to 180dp on every bind before the check below, so a recycled
            // holder that sat in the last column does not keep the parent width.
            lp.width = YWResUtil.getDimension2(itemView.context, R.dimen.common_dp_180).toInt()
            // This is the adapter above, whose count is always a multiple of 4.
            val takePairItemCount = bindingAdapter?.itemCount ?: 0
            //最后一列的条目使用父布局的完整宽度，其余用180dp
            val calculateItemCount =
                takePairItemCount - ((takePairItemCount % 4).takeIf { it != 0 } ?: 4)
            // With 8 items, calculateItemCount is 8 - 4 = 4, so positions 4 to 7 take the parent's
            // width. The count is always a multiple of 4 here, so 4 is always subtracted.
            if (absoluteAdapterPosition >= calculateItemCount) {
                // viewParent is the RecyclerView passed to onCreateViewHolder, so the last column
                // fills the grid's whole visible width.
                lp.width = viewParent.width
            }
            // Assigning the params back requests a new layout so the width change takes effect.
            itemView.layoutParams = lp
            // Built once per bind and captured by the statistics lambda, which fills the data set
            // that StatisticsBinder attaches to itemView.
            val bidJsonString = AppStaticUtils.buildBidJson(info?.cbId?.toString())

            //埋点的参数
            StatisticsBinder.bindStatistical(itemView) { dataSet ->
                dataSet?.put("did", "module")
                dataSet?.put("dt", "bid")
                // An item without a cid reports an empty string.
                dataSet?.put("cl", drawerItem?.cid?.toString() ?: "")
                dataSet?.put("x2", "2")
                dataSet?.put("x5", bidJsonString)
                dataSet?.put("param", "stat_params=${info?.statParams}")
            }

        }
    }

}
