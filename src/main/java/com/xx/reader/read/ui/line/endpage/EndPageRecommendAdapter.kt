/*
 * Binds a list of BookItem entries into RecyclerView rows that show a cover, name, condensed
 * intro, a free tag and a bookshelf button. The adapter owns the item list and gives each holder
 * two callbacks: one that rebinds that row, and one that posts to the activity's ReaderViewModel.
 * On a button click the holder fires the view-model callback and then asks the bookshelf provider
 * to add the book. A successful add triggers the rebind, so the button reads the shelf state
 * again. Row clicks open the book's detail page, and statistics objects are bound to both the row
 * and the button on every bind.
 */
package com.xx.reader.read.ui.line.endpage

import android.content.Context
import android.content.res.ColorStateList
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.core.content.res.ResourcesCompat
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.qq.reader.common.stat.spider.AppStaticUtils
import com.qq.reader.common.utils.ColorDrawableUtils
import com.qq.reader.common.utils.UniteCover
import com.qq.reader.statistics.EventTrackAgent
import com.qq.reader.statistics.StatisticsBinder
import com.qq.reader.statistics.data.DataSet
import com.qq.reader.statistics.data.IStatistical
import com.qq.reader.view.ReaderToast
import com.xx.reader.api.bean.BookEndPageMoreBookInfo
import com.xx.reader.api.bean.BookInfo
import com.xx.reader.api.listener.IBookShelfListener
import com.xx.reader.bookshelf.api.IBookshelfApi
import com.xx.reader.read.ReadSettingHolder
import com.xx.reader.read.ReaderModule
import com.xx.reader.read.R
import com.xx.reader.read.ui.INoDoubleOnClickListener
import com.xx.reader.read.ui.ReaderViewModel
import com.ixlefen.baseutil.YWResUtil
import com.ixlefen.component.imageloader.YWImageLoader
import com.ixlefen.component.router.YWRouter

class EndPageRecommendAdapter(context: Context?, private val bookInfo: BookInfo?) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Backing list for every row. It is replaced only through updateBookItems, read by position in
     * onBindViewHolder, and searched by equality in the rebind callback.
     */
    private val bookItems = mutableListOf<BookEndPageMoreBookInfo.BookItem>()
    private var viewModel: ReaderViewModel? = null

    /**
     * Only a ComponentActivity context yields a ReaderViewModel, taken from that activity's
     * ViewModelProvider. With any other context, or null, viewModel stays null and the holders'
     * view-model callback does nothing.
     */
    init {
        (context as? ComponentActivity)?.let {
            viewModel = ViewModelProvider(it).get(ReaderViewModel::class.java)
        }
    }

    /**
     * The list replaces the contents (null leaves it empty) and triggers one full rebind.
     */
    fun updateBookItems(mbookItems: List<BookEndPageMoreBookInfo.BookItem>?) {
        bookItems.clear()
        mbookItems?.let {
            bookItems.addAll(it)
        }
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return bookItems.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is BookItemViewHolder) {
            // The callback rebinds this row so its button re-reads shelf state, for example after
            // an add succeeds. Position is looked up from the item when the callback runs.
            val bookItem = bookItems[position]
            holder.bind(bookItem) {
                // indexOf matches by equals, so if the same item appears twice only the first row
                // is refreshed. A result of -1 means a later update removed the item, and nothing
                // is notified.
                val currentPosition = bookItems.indexOf(bookItem)
                if (currentPosition >= 0) notifyItemChanged(currentPosition)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Every row uses the same holder type, so viewType is ignored. The callback posts the
        // value 3 to pageCount with postValue, which delivers it to observers later. When
        // viewModel is null it does nothing.
        return BookItemViewHolder(parent, bookInfo) { viewModel?.pageCount?.postValue(3) }
    }

    /**
     * [parent] 本View自身父布局
     * [bookInfo] 原书籍信息
     * [showPushedBookshelfDialog] 展示加入书架dialog的方法
     */
    class BookItemViewHolder(
        private val parent: ViewGroup,
        val bookInfo: BookInfo?,
        val showPushedBookshelfDialog: () -> Unit,
    ) :
        RecyclerView.ViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.xx_reader_endpage_book_item_layut, parent, false)
        ) {

        /**
         * Each view is looked up once, on first use, and then reused for every later bind of this
         * holder.
         */
        val bookCover by lazy {
            itemView.findViewById<ImageView>(R.id.xx_reader_endpage_item_bookcover)
        }

        val bookName by lazy {
            itemView.findViewById<TextView>(R.id.xx_reader_endpage_item_bookname)
        }

        val bookInfoView by lazy {
            itemView.findViewById<TextView>(R.id.xx_reader_endpage_item_bookinfo)
        }

        val bookTag by lazy {
            itemView.findViewById<TextView>(R.id.xx_reader_endpage_book_tag)
        }


        val addBookShelf by lazy {
            itemView.findViewById<TextView>(R.id.xx_reader_endpage_item_addbookshelf)
        }
        val addBookShelfIcon by lazy {
            itemView.findViewById<ImageView>(R.id.xx_reader_endpage_item_addbookshelf_icon)
        }

        fun bind(
            item: BookEndPageMoreBookInfo.BookItem?,
            notify: () -> Unit,
        ) {
            // A null item returns before touching any view, so the row keeps whatever it showed
            // last.
            item ?: return
            // cbId is parsed with toLong below, so only all-digit ids are bound. Otherwise the
            // row is cleared so a recycled holder does not keep its previous contents.
            if (item.cbId.isNullOrEmpty() || !TextUtils.isDigitsOnly(item.cbId)) {
                bookCover.setImageDrawable(null)
                bookName.text = ""
                bookInfoView.text = ""
                bookTag.visibility = View.GONE
                addBookShelf.setOnClickListener(null)
                itemView.setOnClickListener(null)
                return
            }
            // After the digit check cbId is non-empty and all digits, so the 0L fallback is not
            // reached here.
            YWImageLoader.displayImageSized(bookCover, UniteCover.getCoverUrl(item.cbId?.toLong() ?: 0L))
            bookName.text = item.bookName
            // The class matches \r, \n, space and full-width space, each replaced by a
            // space. The second pass collapses runs, for example "a,\n b" becomes "a,  b" and then
            // "a, b".
            bookInfoView.text = item.intro?.replace("[\r\n 　]".toRegex(), " ")
                ?.replace(" +".toRegex(), " ")
            // tag view bg设置
            run {
                val cornerRadius = YWResUtil.getDimension2(bookTag.context, R.dimen.common_dp_6).toFloat()
                val bgColor = YWResUtil.getColor(bookTag.context, R.color.keep_orange400)
                bookTag.background =
                    ColorDrawableUtils.ShapeDrawableBuilder().setSolidColor(bgColor)
                        .setCornerRadii(cornerRadius, 0f, cornerRadius, 0f).build()
            }

            /**
             * 1：免费
             */
            item.free?.takeIf {
                it == 1
            }?.run {
                // The block's value is Unit, not null, so the let branch below runs only when free
                // is null or any value other than 1.
                bookTag.visibility = View.VISIBLE
                bookTag.text = "免费"
            } ?: let {
                bookTag.visibility = View.GONE
            }

            /**
             * 已在书架或书架服务不可用：显示已加入书架
             * 不在书架：显示添加 icon 与加入书架
             */
            val isAddToBookShelf =
                YWRouter.getProvider(IBookshelfApi::class.java)?.isBookOnShelf(item.cbId) == false
            // In this branch the button gets a live listener. The else branch removes it, so a
            // recycled row does not keep the listener from an earlier bind.
            if (isAddToBookShelf) {
                addBookShelf.text = "加入书架"
                val highLightColor = YWResUtil.getStyledColor(
                    itemView.context,
                    ReadSettingHolder.theme.styleRes,
                    R.attr.colorHighlight
                )
                addBookShelf.setTextColor(ColorStateList.valueOf(highLightColor))
                addBookShelfIcon.setImageResource(R.drawable.ic_bookshelf_add)
                addBookShelf.setOnClickListener(object : INoDoubleOnClickListener() {
                    override fun onDebouncedClick(v: View?) {
                        // This callback fires on every debounced click, before the add request and
                        // whatever its result.
                        showPushedBookshelfDialog.invoke()
                        // 加书架
                        YWRouter.getProvider(IBookshelfApi::class.java)
                            ?.addToBookshelf(item.cbId?.toLong() ?: 0L, object : IBookShelfListener {
                                override fun onSuccess() {
                                    // This asks the adapter to rebind this row, and the success
                                    // toast is shown after that request.
                                    notify.invoke()
                                    ReaderToast.makeText(
                                        itemView.context,
                                        R.string.add_to_bookshelf_succeed,
                                        Toast.LENGTH_SHORT
                                    ).show()
                                }

                                override fun onFail() {
                                    ReaderToast.makeText(
                                        itemView.context,
                                        R.string.add_to_bookshelf_failed,
                                        Toast.LENGTH_SHORT
                                    ).show()
                                }

                            })
                    }
                })
            } else {
                addBookShelf.text = "已加入书架"
                addBookShelf.setTextColor(
                    ResourcesCompat.getColorStateList(
                        itemView.resources,
                        R.color.neutral_border_transparent_p12,
                        null
                    )
                )
                addBookShelfIcon.setImageResource(R.drawable.ic_bookshelf_added)
                addBookShelf.setOnClickListener(null)
            }
            // Two statistics objects are bound on each bind: this one to the button with x2 "3",
            // and the one below to the whole row with x2 "2". Both carry cbId paired with the open
            // book's id under original_bid, and an empty string stands in when either is null.
            object : IStatistical {
                override fun collect(set: DataSet?) {
                    set?.put("dt", "button")
                    set?.put("pdid", "new_read_page")
                    set?.put("did", "add_bookshelf")
                    set?.put("x2", "3")
                    set?.put("cl", "29769")
                    set?.put(
                        "x5", AppStaticUtils.buildBidKeyValueJson(
                            item.cbId ?: "",
                            "original_bid",
                            bookInfo?.id?.toString() ?: ""
                        )
                    )
                }
            }.run {
                StatisticsBinder.bindStatistical(addBookShelf, this)
            }


            // A row click opens the detail page for cbId through the bookstore service, skipped if
            // that service is null, and then reports the click to EventTrackAgent.
            itemView.setOnClickListener {
                with(ReaderModule.bookstoreService) {
                    this?.openBookDetail(
                        itemView.context,
                        item.cbId?.toLong(),
                        false
                    )
                }
                EventTrackAgent.onClick(it)
            }


            object : IStatistical {
                override fun collect(set: DataSet?) {
                    set?.put("dt", "bid")
                    set?.put("pdid", "new_read_page")
                    set?.put("x2", "2")
                    set?.put("cl", "29769")
                    // statParams is serialized with a new Gson each time collect runs, so the
                    // payload reflects the item's values at collect time.
                    val itemStr = Gson().toJson(item.statParams)
                    set?.put("param", "static_params=${itemStr}")
                    set?.put(
                        "x5", AppStaticUtils.buildBidKeyValueJson(
                            item.cbId ?: "",
                            "original_bid",
                            bookInfo?.id?.toString() ?: ""
                        )
                    )

                }
            }.run {
                StatisticsBinder.bindStatistical(itemView, this)
            }
        }
    }
}
