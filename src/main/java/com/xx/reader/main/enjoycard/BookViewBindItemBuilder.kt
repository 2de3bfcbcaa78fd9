/*
 * Turns an EnjoyCardBookResult into list items. When type is 1, a header comes first, followed by
 * book items. Lists longer than PAGE_SIZE are split into groups of four. Each group is wrapped in
 * a new CardRootBean, so every item holds at most four books.
 */
package com.xx.reader.main.enjoycard

import androidx.recyclerview.widget.RecyclerView
import com.xx.reader.main.bookstore.bean.BookInfo
import com.xx.reader.main.bookstore.bean.CardRootBean
import com.xx.reader.main.enjoycard.bean.EnjoyCardBookResult
import com.xx.reader.main.enjoycard.item.BookHeaderViewBindItem
import com.xx.reader.main.enjoycard.item.BookViewBindItem
import com.ixlefen.reader.zebra.BaseViewBindItem
import com.ixlefen.reader.zebra.inter.IViewBindItemBuilder

class BookViewBindItemBuilder(private val type: Int) :
    IViewBindItemBuilder<EnjoyCardBookResult> {

    companion object {
        private const val PAGE_SIZE = 4
    }

    override fun buildViewBindItem(data: EnjoyCardBookResult): List<BaseViewBindItem<*, out RecyclerView.ViewHolder>> {
        val items = arrayListOf<BaseViewBindItem<*, out RecyclerView.ViewHolder>>()
        // A missing or empty book list returns an empty list, and the header is skipped as well.
        if (data.data?.bookList.isNullOrEmpty()) {
            return items
        }

        // type 1 shows a header item before the books
        if (type == 1) {
            items.add(BookHeaderViewBindItem(data.data!!))
        }

        //添加书籍
        addBookItems(data.data, items)
        return items
    }

    private fun addBookItems(
        data: CardRootBean?,
        items: MutableList<BaseViewBindItem<*, out RecyclerView.ViewHolder>>
    ) {
        val bookList = data?.bookList ?: return
        // For example, 10 books chunk into 4, 4 and 2, giving three items. Exactly 4 books give
        // one item built from the original bean.
        if (bookList.size > PAGE_SIZE) {
            bookList.chunked(PAGE_SIZE).forEach { bs ->
                addBookGroup(data, items, bs)
            }
        } else {
            items.add(BookViewBindItem(data))
        }
    }

    private fun addBookGroup(
        data: CardRootBean?,
        items: MutableList<BaseViewBindItem<*, out RecyclerView.ViewHolder>>,
        bs: List<BookInfo>
    ) {
        // The copy carries only qurl, qdesc, title and cid plus this chunk. Other fields of the
        // source bean are not set on it.
        val newData = CardRootBean().apply {
            qurl = data?.qurl
            qdesc = data?.qdesc
            title = data?.title
            cid = data?.cid
            bookList = bs
        }
        items.add(BookViewBindItem(newData))
    }
}
