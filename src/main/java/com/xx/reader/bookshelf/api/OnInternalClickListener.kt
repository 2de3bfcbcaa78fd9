/*
 * Single callback fired when an InternalBook entry is clicked.
 */
package com.xx.reader.bookshelf.api

import com.xx.reader.bookshelf.model.InternalBook

interface OnInternalClickListener {
    fun onInternalBookClick(book: InternalBook)
}
