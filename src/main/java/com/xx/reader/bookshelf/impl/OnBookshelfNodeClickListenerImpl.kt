/*
 * Gives empty bodies for the blank-area, node, mark, long-click and check click callbacks, so
 * subclasses can override just the events they need.
 */
package com.xx.reader.bookshelf.impl

import com.xx.reader.bookshelf.api.OnBookshelfNodeClickListener
import com.xx.reader.bookshelf.model.BookShelfNode
import com.xx.reader.bookshelf.model.Mark

open class OnBookshelfNodeClickListenerImpl : OnBookshelfNodeClickListener {
    override fun onBlankAreaClick() {

    }

    override fun onNodeClick(node: BookShelfNode?) {

    }

    override fun onMarkClick(mark: Mark?) {

    }

    override fun onNodeLongClick(node: BookShelfNode?) {

    }

    override fun onNodeCheckClick(node: BookShelfNode?) {

    }
}
