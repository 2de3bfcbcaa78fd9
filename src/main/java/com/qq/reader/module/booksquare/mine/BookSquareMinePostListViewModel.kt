/*
 * Builds the request for one page of posts and turns the response into list rows. loadLiveData
 * reads the load signal from the Bundle to reset or advance the page counter and the cursor. It
 * then appends pageNo, showType and cursor to the server URL and hands that URL to Zebra, along
 * with the row builder and a cache setting that never expires. The row builder checks each book in
 * each post against the local bookshelf before it wraps the post in a row view.
 */
package com.qq.reader.module.booksquare.mine

import android.os.Bundle
import android.text.TextUtils
import androidx.recyclerview.widget.RecyclerView
import com.qq.reader.appconfig.OldServerUrl
import com.xx.reader.bookshelf.db.BookmarkHandle
import com.qq.reader.module.booksquare.post.list.BookSquarePostListItemView
import com.qq.reader.module.booksquare.post.list.BookSquarePostListNetResponse
import com.qq.reader.pageframe.BasePageFrameViewModel
import com.qq.reader.pageframe.define.LoadSignal
import com.xx.pay.R
import com.ixlefen.baseutil.appendParam
import com.ixlefen.reader.zebra.BaseViewBindItem
import com.ixlefen.reader.zebra.Zebra
import com.ixlefen.reader.zebra.ZebraLiveData
import com.ixlefen.reader.zebra.inter.IGetExpiredTime
import com.ixlefen.reader.zebra.inter.IViewBindItemBuilder

class BookSquareMinePostListViewModel : BasePageFrameViewModel() {
    companion object

    class BookSquareMinePostListViewBindItemBuilder : IViewBindItemBuilder<BookSquarePostListNetResponse> {
        override fun buildViewBindItem(data: BookSquarePostListNetResponse): MutableList<BaseViewBindItem<out Any, out RecyclerView.ViewHolder>> {
            return mutableListOf<BaseViewBindItem<out Any, out RecyclerView.ViewHolder>>().apply {
                // Gives one row per post, in response order; an empty postList gives no rows.
                data.data.postList.forEach {
                    // mark the books that are already on the shelf
                    it.bookList.forEach { book ->
                        val bookmark = BookmarkHandle.getInstance().getBookmark(book.bid.toString())
                        // A book counts as shelved whenever a bookmark exists under its bid as a
                        // string.
                        book.isInShelf = bookmark != null
                    }
                    add(BookSquarePostListItemView(it, R.color.common_color_gray200).apply {
                        this.interceptTouch = true
                    })
                }
            }
        }
    }

    /**
     * One-based page counter. It is reset to 1 on first load and on refresh, and goes up by one on
     * each load more.
     */
    private var pageNo = 1
    var showType: String? = null
        private set
    /**
     * Sent as the cursor parameter only when non-empty; this class only ever clears it, on first
     * load and on refresh.
     */
    var cursor: String? = null


    override fun loadLiveData(params: Bundle): ZebraLiveData {
        val signal = LoadSignal.getSignal(params)
        // Zebra cache mode: 4 on first load, 0 for every other signal.
        var cacheData = 0
        // 0: first load, 1: refresh, 2: load more
        when (signal) {
            0 -> {
                pageNo = 1
                cacheData = 4
                cursor = null
            }
            1 -> {
                pageNo = 1
                cursor = null
            }
            2 -> {
                // Load more keeps the cursor and moves, for example, from page 1 to page 2; a
                // signal other than 0, 1 or 2 changes neither value.
                pageNo++
            }
        }

        // For example, on the second page this gives BOOK_SQUARE_SERVER + bookshortage/post/list
        // with pageNo=2.
        var url = (OldServerUrl.BOOK_SQUARE_SERVER + "bookshortage/post/list").appendParam("pageNo", pageNo.toString())
        // Read again on every call, so a Bundle without showType clears the stored value and drops
        // the parameter.
        showType = params.getString("showType")
        if (!TextUtils.isEmpty(showType)) {
            url = url.appendParam("showType", showType!!)
        }
        if (!TextUtils.isEmpty(cursor)) {
            url = url.appendParam("cursor", cursor!!)
        }

        val builder: Zebra<BookSquarePostListNetResponse> = Zebra.with(BookSquarePostListNetResponse::class.java)
        builder.url(url)
        builder.itemBuilder(BookSquareMinePostListViewBindItemBuilder())
        builder.cache(cacheData, getNeverExpiredTime)
        return builder.load(signal)

    }

    /**
     * Expiry callback that returns Long.MAX_VALUE for every response.
     */
    private val getNeverExpiredTime: IGetExpiredTime<BookSquarePostListNetResponse> =
            IGetExpiredTime { Long.MAX_VALUE }
}
