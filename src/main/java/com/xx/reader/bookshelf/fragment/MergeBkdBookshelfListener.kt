/*
 * Logs the result of the mergeBkdBookshelf call for one mark, using the mark's book name; unlike
 * AddToBookshelfListener, success does not reload the list.
 */
package com.xx.reader.bookshelf.fragment

import com.qq.reader.component.logger.Logger
import com.xx.reader.api.listener.IBookShelfListener
import com.xx.reader.bookshelf.model.Mark

class MergeBkdBookshelfListener(
    private val mark: Mark,
) : IBookShelfListener {
    override fun onFail() {
        Logger.i("XXBookShelfFragment", mark.bookName + " mergeBkdBookshelf fail", true)
    }

    override fun onSuccess() {
        Logger.i("XXBookShelfFragment", mark.bookName + " mergeBkdBookshelf success", true)
    }
}
