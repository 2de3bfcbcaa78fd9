/*
 * Logs the result of adding one book to the bookshelf, tagged with the book's title.
 */
package com.xx.reader.bookshelf.fragment

import com.qq.reader.component.logger.Logger
import com.xx.reader.api.listener.IBookShelfListener
import com.xx.reader.bookshelf.model.InternalBook

class AddToBookshelfListener(
    private val fragment: XXBookshelfFragment,
    private val book: InternalBook
) : IBookShelfListener {
    override fun onFail() {
        Logger.i("XXBookShelfFragment", book.title + " addToBookshelf fail", true)
    }

    /**
     * Only success makes the fragment request the bookshelf list again; a failure leaves it
     * unchanged and is just logged.
     */
    override fun onSuccess() {
        fragment.requestBookshelfList()
        Logger.i("XXBookShelfFragment", book.title + " addToBookshelf success", true)
    }
}
