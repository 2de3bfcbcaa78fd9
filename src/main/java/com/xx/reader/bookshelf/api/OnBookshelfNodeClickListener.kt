/*
 * Callbacks a bookshelf view raises for taps, long presses and checkbox taps on nodes, for mark
 * taps and for taps on empty space.
 */
package com.xx.reader.bookshelf.api

import com.xx.reader.bookshelf.model.BookShelfNode
import com.xx.reader.bookshelf.model.Mark

interface OnBookshelfNodeClickListener {
    fun onNodeClick(node: BookShelfNode?)
    fun onMarkClick(mark: Mark?)
    fun onBlankAreaClick()
    fun onNodeLongClick(node: BookShelfNode?)
    fun onNodeCheckClick(node: BookShelfNode?)
}
