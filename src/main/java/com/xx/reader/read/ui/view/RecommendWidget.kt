/*
 * Shows a vertical list of up to three recommended books. Each row has a cover, a title, a
 * cleaned-up intro and a bookshelf button. The widget inflates its layout, finds the
 * ReaderViewModel when hosted by an activity, and passes the host book and view model to an
 * internal adapter. Callers push data through updateRecommend, which replaces the adapter's items.
 * Each bound row registers click statistics for opening the book and for adding it to the shelf.
 * The shelf button asks the bookshelf provider which state to show.
 */
package com.xx.reader.read.ui.view

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Rect
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.core.content.res.ResourcesCompat
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.qq.reader.common.stat.spider.AppStaticPageStat
import com.qq.reader.common.utils.UniteCover
import com.qq.reader.statistics.StatisticsBinder
import com.qq.reader.statistics.data.DataSet
import com.qq.reader.statistics.hook.view.HookLinearLayout
import com.qq.reader.view.ReaderToast
import com.xx.reader.api.bean.BookInfo
import com.xx.reader.api.bean.ChapterEndRecommendInfo
import com.xx.reader.api.listener.IBookShelfListener
import com.xx.reader.bookshelf.api.IBookshelfApi
import com.xx.reader.read.R
import com.xx.reader.read.ReadResUtils
import com.xx.reader.read.ReadSettingHolder
import com.xx.reader.read.ReaderModule
import com.xx.reader.read.ui.INoDoubleOnClickListener
import com.xx.reader.read.ui.ReaderActivity
import com.xx.reader.read.ui.ReaderViewModel
import com.ixlefen.baseutil.toDimensionInt
import com.ixlefen.component.imageloader.YWImageLoader
import com.ixlefen.component.router.YWRouter
import com.ixlefen.reader.framework.setting.ILineLayerFactory
import com.ixlefen.reader.framework.theme.YWReaderTheme
import org.json.JSONObject
import kotlin.math.min

/**
 * 章末推荐组件
 */
class RecommendWidget(context: Context, val bookInfo: BookInfo?) : HookLinearLayout(context), ILineLayerFactory.IOnThemeChangeListener {
    /**
     * Because inflate is called with attachToRoot true, it returns this widget itself rather than
     * the layout's own root.
     */
    private lateinit var rootView: View
    private lateinit var recyclerView: RecyclerView
    private var activity: ComponentActivity? = null
    /**
     * Stays null when the context is not a ComponentActivity. Rows then skip the pageCount update
     * when the add button is tapped.
     */
    private var viewModel: ReaderViewModel? = null


    private lateinit var adapter: RecommendAdapter

    init {
        // The layout is added as a child of this widget, so the later findViewById calls search
        // the whole widget.
        rootView = LayoutInflater.from(context).inflate(R.layout.xx_layout_end_recommend_widget, this, true)
        StatisticsBinder.bindPageStatistical(rootView, AppStaticPageStat("new_read_page"))
        recyclerView = rootView.findViewById(R.id.recycler_view)
        if (context is ComponentActivity) {
            this.activity = context
            // A ComponentActivity host must also be a ReaderActivity, because this cast throws
            // otherwise.
            viewModel = ViewModelProvider(context as ReaderActivity).get(ReaderViewModel::class.java)
        }
        // The adapter is built after the view model lookup so that it captures the resolved value.
        // Building it earlier would leave its view model null for good.
        adapter = RecommendAdapter(bookInfo, viewModel)
        initView()
    }



    private fun initView() {
        recyclerView.canScrollVertically(0)
        // 设置布局管理器
        recyclerView.layoutManager = object : LinearLayoutManager(context, RecyclerView.VERTICAL, false) {
            // Returning false stops the list from scrolling vertically inside the widget.
            override fun canScrollVertically(): Boolean {
                return false
            }
        }

        recyclerView.addItemDecoration(object :RecyclerView.ItemDecoration(){
            // Every row except the first gets a top gap of 16 converted to pixels. For example,
            // three rows get two gaps.
            override fun getItemOffsets(outRect: Rect, itemPosition: Int, parent: RecyclerView) {
                super.getItemOffsets(outRect, itemPosition, parent)
                if (itemPosition != 0) {
                    outRect.top = 16.toDimensionInt()
                }
            }
        })

        recyclerView.adapter = adapter
    }

    /**
     * Rebinding every row makes bind resolve the highlight color and icon tint again from
     * ReadSettingHolder.theme.
     */
    override fun onThemeChanged(theme: YWReaderTheme?) {
        adapter.notifyDataSetChanged()
    }

    /**
     * The id is set before the data so that rows bound after this refresh already report it in
     * their statistics.
     */
    fun updateRecommend(bookId: Long, infoList: List<ChapterEndRecommendInfo.RecommendBookItem>) {
        adapter.bookId = bookId
        adapter.setData(infoList)
    }

    internal class RecommendAdapter(private val bookInfo: BookInfo?, private val viewModel: ReaderViewModel?) : RecyclerView.Adapter<RecommendAdapter.ViewHolder>() {
        /**
         * Holds the whole list from setData, even though getItemCount exposes at most three
         * entries.
         */
        private val items = mutableListOf<ChapterEndRecommendInfo.RecommendBookItem>()
        /**
         * Reported as the "chapter" field of every click statistic, not as a book id.
         */
        var bookId = 0L

        /**
         * Builds x5 as a JSON object of three stringified ids and serializes statParams with Gson.
         * A null statParams yields "stat_params=null". The values are only written when the
         * statistics framework calls back with its DataSet.
         */
        private fun reportClick(bindView: View, bid: Long, recommendBookId: Long, chapterId: Long, action: String, statParams: ChapterEndRecommendInfo.StatParams?) {
            val x5 = JSONObject().apply {
                put("bid", bid.toString())
                put("recommendbid", recommendBookId.toString())
                put("chapter", chapterId.toString())
            }.toString()
            val statParams = "stat_params=${Gson().toJson(statParams)}"
            StatisticsBinder.bindStatistical(bindView) {
                fillStatData(action, x5, statParams, it)
            }
        }

        /**
         * Each put is skipped when dataSet is null.
         */
        private fun fillStatData(did: String, x5: String, statParams: String, dataSet: DataSet?) {
            dataSet?.put("dt", "button")
            dataSet?.put("did", did)
            dataSet?.put("x5", x5)
            dataSet?.put("param", statParams)
        }

        /**
         * Statistics are rebound on every bind, so a recycled row reports its current item. A
         * missing host id or cbid is reported as 0.
         */
        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val item = items[position]
            holder.bind(item, viewModel)
            holder.itemView.let {
                reportClick(it, bookInfo?.id ?: 0, item.cbid ?: 0, bookId, "chapter_recommend", item.stat_params)
            }
            val addBookShelf = holder.itemView.findViewById<TextView>(R.id.text_add_bookshelf)
            reportClick(addBookShelf, bookInfo?.id ?: 0, item.cbid ?: 0, bookId, "chapter_recommend_add_bookshelf", item.stat_params)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_recommend_book, parent, false)
            return ViewHolder(view)
        }

        override fun getItemCount(): Int {
            // Caps the visible rows at three. Five items show three, two items show two, and an
            // empty list shows nothing.
            return min(items.size, 3)
        }

        /**
         * Copies the elements into the adapter's own list, so later changes to the caller's list
         * do not affect what is shown.
         */
        fun setData(newItems: List<ChapterEndRecommendInfo.RecommendBookItem>) {
            items.clear()
            items.addAll(newItems)
            notifyDataSetChanged()
        }

        class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            private val cover: ImageView = itemView.findViewById(R.id.image_book)
            private val name: TextView = itemView.findViewById(R.id.text_book_name)
            private val desc: TextView = itemView.findViewById(R.id.text_book_desc)
            private val addButton: TextView = itemView.findViewById(R.id.text_add_bookshelf)
            private val addIcon: ImageView = itemView.findViewById(R.id.image_add_bookshelf)

            fun bind(data: ChapterEndRecommendInfo.RecommendBookItem, viewModel: ReaderViewModel?) {
                // The debounced listener opens the detail page for cbid. Nothing happens when
                // bookstoreService is null.
                itemView.setOnClickListener(object :INoDoubleOnClickListener(){
                    override fun onDebouncedClick(v: View?) {
                        ReaderModule.bookstoreService?.openBookDetail(itemView.context,  data.cbid, false)

                    }

                })



                // No image request is made when cbid is null.
                val coverId = data.cbid
                coverId?.let {
                    val coverUrl = UniteCover.getMatchIconUrlByBid(it)
                    YWImageLoader.displayImage(cover, coverUrl)
                }


                name.text = data.title

                // Each \r, \n, space or full-width space becomes a space, then
                // runs of spaces collapse to one. For example, "a\n\nb" becomes "a  b" and then "a
                // b".
                desc.text = data.intro?.replace("[\r\n 　]".toRegex(), " ")?.replace(" +".toRegex(), " ")


                //加入书架按钮
                val highlightColor = ReadResUtils.resolveColor(itemView.context, ReadSettingHolder.theme.id, ReadSettingHolder.theme.styleRes, R.attr.colorHighlight)
                // Holds the text color chosen by the branch below, which is applied once at the
                // end. The success callback runs after that point, so it sets the color directly.
                var c: ColorStateList? = null

                val bookshelfApi = YWRouter.getProvider(IBookshelfApi::class.java)
                // When cbid is null, toString gives the string "null". When no bookshelf provider
                // is registered, the result is null.
                val bookOnBookshelf = bookshelfApi?.isBookOnShelf(data.cbid.toString())
                // Only an explicit false shows the active add state. A null result falls through
                // to the added state.
                if (bookOnBookshelf == false) {
                    addButton.text = "加入书架"
                    c = ColorStateList.valueOf(highlightColor)



                    addIcon.setImageResource(R.drawable.ic_bookshelf_add)

                    ReadResUtils.tintImageView(itemView.context, ReadSettingHolder.theme.id, ReadSettingHolder.theme.styleRes, R.attr.colorHighlight, addIcon)
                    addButton.setOnClickListener(object : INoDoubleOnClickListener() {
                        override fun onDebouncedClick(v: View?) {
                            // Runs before the shelf request, whatever the request's outcome, and
                            // only when a view model exists.
                            viewModel?.pageCount?.postValue(3)
                            // A null cbid is sent as book id 0.
                            YWRouter.getProvider(IBookshelfApi::class.java)?.addToBookshelf(data.cbid ?: 0, object : IBookShelfListener {
                                // Switches the row to the added state and clears the listener, so
                                // further taps do nothing until the row is bound again.
                                override fun onSuccess() {
                                    addButton.text = "已加入书架"
                                    c = ResourcesCompat.getColorStateList(itemView.resources, R.color.neutral_border_transparent_p12, null)
                                    addButton.setTextColor(c)
                                    addIcon.setImageResource(R.drawable.ic_bookshelf_added)
                                    addButton.setOnClickListener(null)
                                    ReaderToast.makeText(itemView.context, R.string.add_to_bookshelf_succeed, Toast.LENGTH_SHORT).show()
                                }

                                // The button stays in the add state with its listener in place, so
                                // the user can tap again.
                                override fun onFail() {
                                    ReaderToast.makeText(itemView.context, R.string.add_to_bookshelf_failed, Toast.LENGTH_SHORT).show()

                                }

                            })
                        }

                    })

                } else {
                    addButton.text = "已加入书架"
                    c = ResourcesCompat.getColorStateList(itemView.resources, R.color.neutral_border_transparent_p12, null)
                    addIcon.setImageResource(R.drawable.ic_bookshelf_added)
                    // Clearing the listener matters because a recycled holder may still carry the
                    // add listener from a previous item.
                    addButton.setOnClickListener(null)
                }

                addButton.setTextColor(c)
            }
        }
    }

}
