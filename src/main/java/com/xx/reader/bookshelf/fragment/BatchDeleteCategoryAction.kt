/*
 * Holds a category, the nodes to delete and that category's full mark list, so a later call to
 * invoke can pass them to the fragment's batchDeleteCategoryBook.
 */
package com.xx.reader.bookshelf.fragment

import com.xx.reader.bookshelf.model.BookShelfBookCategory
import com.xx.reader.bookshelf.model.BookShelfNode
import com.xx.reader.bookshelf.model.Mark

class BatchDeleteCategoryAction(
    private val fragment: XXBookshelfFragment,
    private val bookShelfBookCategory: BookShelfBookCategory?,
    private val deleteList: MutableList<BookShelfNode>?,
    private val currentCategoryAllList: MutableList<Mark>?,
) : () -> Unit {
    override fun invoke() {
        fragment.batchDeleteCategoryBook(
            bookShelfBookCategory, deleteList, currentCategoryAllList
        )
    }
}
