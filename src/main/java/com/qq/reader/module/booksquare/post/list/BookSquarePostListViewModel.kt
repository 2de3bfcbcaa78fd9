/*
 * Loads one topic's post list from the book-square server through Zebra, using arguments the page
 * frame passes in. loadLiveData picks a cache type from the load signal and builds the request URL
 * from the fragment's nested argument bundle. The nested builder then turns each parsed post into
 * one list item, after marking each of the post's books as on or off the shelf. The builder runs
 * only after Zebra has parsed a BookSquarePostListNetResponse.
 */
package com.qq.reader.module.booksquare.post.list

import android.os.Bundle
import androidx.recyclerview.widget.RecyclerView
import com.qq.reader.appconfig.OldServerUrl
import com.xx.reader.bookshelf.db.BookmarkHandle
import com.qq.reader.pageframe.BasePageFrameViewModel
import com.qq.reader.pageframe.define.LoadSignal
import com.ixlefen.baseutil.appendParam
import com.ixlefen.reader.zebra.BaseViewBindItem
import com.ixlefen.reader.zebra.Zebra
import com.ixlefen.reader.zebra.ZebraLiveData
import com.ixlefen.reader.zebra.inter.IViewBindItemBuilder

class BookSquarePostListViewModel : BasePageFrameViewModel() {

    override fun loadLiveData(params: Bundle): ZebraLiveData {
        val loadSignal = LoadSignal.getSignal(params)
        // only the initial load (signal 0) uses cache type 4
        val cacheType = if (loadSignal == 0) { 4 } else { 0 }
        // If this nested bundle is missing, the whole expression falls back to "", so Zebra gets
        // an empty URL. It is one of the page's arguments, which the page frame hands over under
        // PAGE_INFO.
        val fragmentParams = LoadSignal.getPageInfo(params).getParcelable<Bundle>("BookSquarePostListFragment/params")
        // The query always carries topicId, sortType and cursor, with defaults of "", "111" and ""
        // when absent. The cursor comes only from the bundle's startCursor, so every signal
        // requests the same cursor the page was opened with.
        val url = (fragmentParams?.run {
            (OldServerUrl.BOOK_SQUARE_SERVER_URL + "bookshortage/post/list")
                    .appendParam(
                        "topicId",
                        getString("BookSquarePostListFragment/params/topicId", "")
                    )
                    .appendParam(
                        "sortType",
                        getString("BookSquarePostListFragment/params/sortType", "111")
                    )
                    .appendParam("cursor", getString("BookSquarePostListFragment/params/startCursor", ""))
        } ?: "").orEmpty()
        return Zebra.with(BookSquarePostListNetResponse::class.java)
            .url(url)
            .itemBuilder(BookSquarePostListViewBindItemBuilder())
            .cache(cacheType) {
                Long.MAX_VALUE
            }
            .load(loadSignal)
    }

    /**
     * Runs after the response is parsed, so each book's shelf state reflects the local bookmark
     * store at that moment.
     */
    class BookSquarePostListViewBindItemBuilder : IViewBindItemBuilder<BookSquarePostListNetResponse> {

        override fun buildViewBindItem(netResponse: BookSquarePostListNetResponse): MutableList<BaseViewBindItem<*, out RecyclerView.ViewHolder>> {
            val list = mutableListOf<BaseViewBindItem<*, out RecyclerView.ViewHolder>>()
            // Each post becomes exactly one list item, in response order; an empty postList gives
            // an empty list.
            netResponse.data.postList.forEach {
                // A book counts as on the shelf when a bookmark exists under its bid as a string;
                // otherwise the flag is set false.
                it.bookList.forEach { bookData ->
                    bookData.isInShelf = BookmarkHandle.getInstance().getBookmark(bookData.bid.toString()) != null
                }
                list.add(BookSquarePostListItemView(it).apply { interceptTouch = false })
            }
            return list
        }
    }

    companion object
}
