/*
 * Loads a user's posts page by page from the book-square post list endpoint. The view model keeps
 * paging state between calls: pageNo and cursor are reset or advanced by the load signal before
 * each request URL is built. Callers may push a cursor through setCursor before a load, and it is
 * sent only while it is non-empty. A shared item builder turns the parsed response into list items
 * with each book's shelf state filled in.
 */
package com.qq.reader.module.booksquare.post.list

import android.os.Bundle
import android.text.TextUtils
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
import java.util.Objects

class BookSquareUserPostListViewModel : BasePageFrameViewModel() {
    /**
     * Starts at 1 and counts the pages requested since the last reset.
     */
    private var pageNo = 1
    /**
     * Cleared by signals 0 and 1; otherwise it keeps whatever setCursor last stored.
     */
    private var cursor: String? = null
    private var preCursor: String? = null

    fun getCursor() = cursor
    fun getPrevCursor() = preCursor

    fun setCursor(cursor: String?) {
        this.cursor = cursor
    }

    override fun loadLiveData(params: Bundle): ZebraLiveData {
        val loadSignal = LoadSignal.getSignal(params)
        var cacheType = 0
        // Signals 0 and 1 restart at page 1 with no cursor, and only signal 0 also selects cache
        // type 4. Signal 2 advances the page, so an initial load followed by two load-mores
        // requests pages 1, 2 and 3. Any other signal leaves the state alone and uses cache type
        // 0.
        when (loadSignal) {
            0 -> {
                pageNo = 1
                cursor = null
                cacheType = 4
            }
            1 -> {
                pageNo = 1
                cursor = null
            }
            2 -> {
                pageNo += 1
            }
        }
        // Paging state is already updated before this bundle is checked. It is one of the page's
        // arguments, which the page frame hands over under PAGE_INFO.
        val fragmentParams = LoadSignal.getPageInfo(params).getParcelable<Bundle>("BookSquarePostDetailFragment/params")
        val data = fragmentParams?.run {
            // Inside this run the receiver is the URL string, so getCursor() resolves to the view
            // model's cursor, not the bundle.
            val url = (OldServerUrl.BOOK_SQUARE_SERVER_URL + "bookshortage/post/list")
                    .appendParam("pageNo",pageNo.toString())
                    .appendParam("showType","2")
                    .run {
                        if (!TextUtils.isEmpty(getCursor())) {
                            appendParam("cursor",getCursor()!!)
                        }else{
                            this
                        }
                    }
                    .run {
                        // userId is read from the fragment bundle and added only when it is
                        // non-null and non-empty.
                        val userId = getString(BookSquareUserPostListFragment.FRAGMENT_PARAM_USER_ID)
                        if(!TextUtils.isEmpty(userId)){
                            appendParam("userId",userId!!)
                        }else{
                            this
                        }
                    }

            Zebra.with(BookSquarePostListNetResponse::class.java)
                .url(url)
                .itemBuilder(BookSquareMinePostListViewBindItemBuilder())
                .cache(cacheType) {
                    Long.MAX_VALUE
                }
                .load(loadSignal)
        }
        // When the bundle is absent, data is null and this throws NullPointerException with the
        // given message, so no ZebraLiveData is returned.
        return Objects.requireNonNull<ZebraLiveData>(data, "fragment params is null")
    }

    /**
     * Each post becomes one item with interceptTouch off, after its books are checked against the
     * local bookmark store by bid.
     */
    class BookSquareMinePostListViewBindItemBuilder : IViewBindItemBuilder<BookSquarePostListNetResponse> {

        override fun buildViewBindItem(netResponse: BookSquarePostListNetResponse): MutableList<BaseViewBindItem<*, out RecyclerView.ViewHolder>> {
            val list = mutableListOf<BaseViewBindItem<*, out RecyclerView.ViewHolder>>()
            netResponse.data.postList.forEach {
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
