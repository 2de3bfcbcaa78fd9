/*
 * Feeds a RecyclerView with book search results followed by recommendations: result books first,
 * then one row for an empty-result message, then a recommendation title row and the recommended
 * books. getItemViewType maps each position onto one of four view types, onCreateViewHolder
 * inflates the matching layout and stores the parent's context, and onBindViewHolder fills each
 * holder from the shared lists and texts. Callers replace or append data through updateBooks,
 * updateRecommendBooks, setEmptyText and setRecommendTitle, and each of these sends a change
 * notification. The keyword from setSearchKeyword is read when stat payloads are built at bind
 * time, so it should be set before rows are bound.
 */
package com.xx.reader.booklibrary.adapter

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.qq.reader.common.qurl.URLCenter
import com.qq.reader.common.stat.spider.AppStaticBookStat
import com.qq.reader.common.utils.UniteCover
import com.qq.reader.statistics.EventTrackAgent
import com.qq.reader.statistics.StatisticsBinder
import com.xx.reader.R
import com.xx.reader.booklibrary.model.XXNewBookLibrarySearchResp.BookX
import com.xx.reader.booklibrary.model.XXNewBookLibrarySearchResp.RecommendBookX
import com.ixlefen.component.imageloader.YWImageLoader
import org.json.JSONException
import org.json.JSONObject

/**
 * Constructor arguments only seed the backing properties in init; a null list adds no rows to
 * getItemCount.
 */
class XXNewBookLibrarySearchBookItemAdapter(
    books: MutableList<BookX>?,
    recommendBooks: MutableList<RecommendBookX>?,
    emptyText: String?,
    recommendTitle: String?
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * View-type ids returned by getItemViewType and matched in onCreateViewHolder; result books
     * and recommended books get different types although both inflate the same book item layout.
     */
    private val emptyViewType = 0
    private var bookViewType = 1
    private var recommendTitleViewType = 2
    private var recommendBookViewType = 3

    /**
     * The list passed in is stored by reference, so the append path of updateBooks adds to the
     * caller's list object.
     */
    var books: MutableList<BookX>? = null
        private set
    var recommendBooks: MutableList<RecommendBookX>? = null
        private set

    private var emptyText: String? = null
    private var recommendTitle: String? = null
    /**
     * Set from the parent in onCreateViewHolder and cast to Activity on click, so it is null until
     * the first holder is created.
     */
    private var context: Context? = null
    /**
     * Sent as the label in every stat payload from buildStatParams.
     */
    private var searchKeyword: String? = null

    init {
        this.books = books
        this.recommendBooks = recommendBooks
        this.emptyText = emptyText
        this.recommendTitle = recommendTitle
    }

    /**
     * Holds the cover, title, tag and description views of one result book; the view lookups run
     * once per inflated row.
     */
    class XXNewBookLibrarySearchBookItemViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        private val coverView: ImageView =
            itemView.findViewById(R.id.xx_new_book_library_search_item_avatar)
        private val titleView: TextView =
            itemView.findViewById(R.id.xx_new_book_library_search_item_title)
        private val contentView: TextView =
            itemView.findViewById(R.id.xx_new_book_library_search_item_content)
        private val tagView: TextView =
            itemView.findViewById(R.id.xx_new_book_library_search_item_tag)

        fun getCover() = coverView
        fun getContent() = contentView
        fun getTag() = tagView
        fun getTitle() = titleView

    }

    /**
     * Same four views as the result holder, kept as a separate class so onBindViewHolder can tell
     * recommended rows apart by type.
     */
    class XXNewBookLibrarySearchRecommendBookItemViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        private val coverView: ImageView =
            itemView.findViewById(R.id.xx_new_book_library_search_item_avatar)
        private val titleView: TextView =
            itemView.findViewById(R.id.xx_new_book_library_search_item_title)
        private val contentView: TextView =
            itemView.findViewById(R.id.xx_new_book_library_search_item_content)
        private val tagView: TextView =
            itemView.findViewById(R.id.xx_new_book_library_search_item_tag)

        fun getCover() = coverView
        fun getContent() = contentView
        fun getTag() = tagView
        fun getTitle() = titleView

    }

    /**
     * Holds the single text view of the recommendation title row.
     */
    class XXNewBookLibrarySearchRecommendItemViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        private val textView: TextView =
            itemView.findViewById(R.id.xx_new_book_library_search_recommend_text)

        fun getText() = textView
    }

    /**
     * Holds the single text view that shows emptyText.
     */
    class XXNewBookLibrarySearchEmptyItemViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        private val textView: TextView =
            itemView.findViewById(R.id.xx_new_book_library_search_empty_text)

        fun getText() = textView
    }

    /**
     * Opens the book's qurl through URLCenter with the stored context as the Activity, then
     * reports the click to EventTrackAgent.
     */
    private fun onBookItemClick(book: BookX?, view: View) {
        URLCenter.excuteURL(context as Activity?, book?.qurl)
        EventTrackAgent.onClick(view)
    }

    private fun onRecommendBookItemClick(book: RecommendBookX?, view: View) {
        URLCenter.excuteURL(context as Activity?, book?.qurl)
        EventTrackAgent.onClick(view)
    }

    /**
     * For cbid 123 and keyword fantasy this gives a JSON string with bid 123 and label fantasy; a
     * JSONException returns an empty string instead.
     */
    fun buildStatParams(cbid: String?): String {
        val data = JSONObject()
        try {
            data.put("bid", cbid)
            data.put("label", searchKeyword)
        } catch (e: JSONException) {
            e.printStackTrace()
            return ""
        }
        return data.toString()
    }

    @SuppressLint("NotifyDataSetChanged")
    fun updateBooks(list: MutableList<BookX>?, bpend: Boolean) {
        // With bpend false the list is swapped and the whole view redrawn; otherwise the new items
        // are appended and announced as an inserted range.
        if (!bpend) {
            books = list
            notifyDataSetChanged()
        } else {
            list?.let { this.books?.addAll(it) }
            // The range starts at the new size minus the appended count: 10 books plus 5 new gives
            // size 15, so 5 items are inserted at position 10. If books is null, nothing is
            // appended or announced.
            this.books?.let { notifyItemRangeInserted(it.size - (list?.size ?: 0), list?.size ?: 0) }
        }
    }

    fun setEmptyText(emptyText: String?) {
        // Blank input is replaced by a fixed default message, so after this call the empty row
        // always counts in getItemCount.
        this.emptyText = if (TextUtils.isEmpty(emptyText)) {
            "相关结果较少，看看别的吧"
        } else {
            emptyText
        }
        notifyDataSetChanged()
    }

    fun setSearchKeyword(keyWord: String) {
        this.searchKeyword = keyWord
    }

    override fun getItemCount(): Int {
        // Counts both lists plus one row each for a non-blank emptyText and recommendTitle; 3
        // books, 2 recommendations and both texts set give 3+2+1+1 = 7.
        return (books?.size ?: 0) + (recommendBooks?.size ?: 0) +
                (if (TextUtils.isEmpty(emptyText)) 0 else 1) +
                (if (TextUtils.isEmpty(recommendTitle)) 0 else 1)
    }


    override fun getItemViewType(position: Int): Int {
        // With 3 books and 2 recommendations, positions 0–2 are books, 3 is the empty row, 4 is
        // the title row and 5–6 are recommended books. The title type is used only when
        // recommendations exist, and when books is null every position maps to the
        // recommended-book type.
        return if (books != null && position == books!!.size) {
            emptyViewType
        } else if (books != null && position == books!!.size + 1 && (recommendBooks?.size ?: 0) > 0) {
            recommendTitleViewType
        } else if (position < (books?.size ?: 0)) {
            bookViewType
        } else {
            recommendBookViewType
        }
    }

    fun updateRecommendBooks(list: MutableList<RecommendBookX>?, bpend: Boolean) {
        if (!bpend) {
            this.recommendBooks = list
            notifyDataSetChanged()
        } else {
            list?.let { this.recommendBooks?.addAll(it) }
            // Recommendations are the last rows, so the inserted range ends at the new itemCount:
            // a total of 7 rows after adding 2 means insertion at position 5.
            this.recommendBooks?.let { notifyItemRangeInserted(itemCount - (list?.size ?: 0), list?.size ?: 0) }
        }
    }

    fun setRecommendTitle(recommendTitle: String?) {
        // A blank title removes the title row from getItemCount; any change redraws the whole
        // list.
        this.recommendTitle = recommendTitle
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val book: BookX?
        if (holder is XXNewBookLibrarySearchBookItemViewHolder) {
            // The position indexes books directly because result rows come first.
            book = books?.get(position)
            holder.getTag().text = book?.summary
            // Strips all whitespace, line breaks included, from the description before display.
            holder.getContent().text = book?.desc?.replace("\\s".toRegex(), "")
            holder.getTitle().text = book?.title
            // A blank cbid hides the cover; otherwise UniteCover derives the cover URL from cbid
            // and YWImageLoader loads it into the view.
            if (TextUtils.isEmpty(book?.cbid?.toString())) {
                holder.getCover().visibility = View.GONE
            } else {
                YWImageLoader.loadImage(holder.getCover(), UniteCover.getCoverUrl(book?.cbid!!))
            }
            holder.itemView.setOnClickListener {
                onBookItemClick(book, it)
            }
            // Attaches a stat record under the key bid, with a payload built from this book's cbid
            // and the current keyword.
            StatisticsBinder.bindStatistical(
                holder.itemView,
                AppStaticBookStat("bid", buildStatParams(book?.cbid.toString()))
            )

        } else if (holder is XXNewBookLibrarySearchEmptyItemViewHolder) {
            holder.getText().text = emptyText
        }else if (holder is XXNewBookLibrarySearchRecommendItemViewHolder) {
            holder.getText().text = recommendTitle
        } else if (holder is XXNewBookLibrarySearchRecommendBookItemViewHolder) {
            // Binds only when the position is past the result books and recommendations exist;
            // with 3 books, position 5 gives recommendation index 5 − 3 − 2 = 0.
            if ((books?.size?:0) <= position && (recommendBooks?.size?:0) > 0){
                // Skip the empty-result row and the recommend title row
                val recommendBook = recommendBooks?.get(position - (books?.size ?: 0) - 2)
                holder.getTag().text = recommendBook?.summary
                holder.getContent().text = recommendBook?.desc?.replace("\\s".toRegex(), "")
                holder.getTitle().text = recommendBook?.title
                if (TextUtils.isEmpty(recommendBook?.cbid?.toString())) {
                    holder.getCover().visibility = View.GONE
                } else {
                    YWImageLoader.loadImage(holder.getCover(), UniteCover.getCoverUrl(recommendBook?.cbid!!))
                }
                holder.itemView.setOnClickListener {
                    onRecommendBookItemClick(recommendBook, it)
                }
                // Recommended rows report under recommend_bid, which keeps their stats apart from
                // result rows.
                StatisticsBinder.bindStatistical(
                    holder.itemView,
                    AppStaticBookStat("recommend_bid", buildStatParams(recommendBook?.cbid.toString()))
                )
            }
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        // Each holder creation replaces the stored context, which the click handlers later cast to
        // Activity.
        context = parent.context
        return if (emptyViewType == viewType) {
            XXNewBookLibrarySearchEmptyItemViewHolder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.xx_layout_new_book_library_search_empty_item, parent, false)
            )
        }  else if (recommendTitleViewType == viewType) {
            XXNewBookLibrarySearchRecommendItemViewHolder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.xx_layout_new_book_library_search_recommend_title, parent, false)
            )
        } else  if (bookViewType == viewType) {
            XXNewBookLibrarySearchBookItemViewHolder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.xx_layout_new_book_library_search_book_item, parent, false)
            )
        } else {
            // Any type not matched above, which here is recommendBookViewType, gets the
            // recommended-book holder on the shared book item layout.
            XXNewBookLibrarySearchRecommendBookItemViewHolder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.xx_layout_new_book_library_search_book_item, parent, false)
            )
        }
    }
}
