/*
 * A zero-argument function that runs the fragment's batchDeleteBook when invoked.
 */
package com.xx.reader.bookshelf.fragment

class BatchDeleteBookAction(private val fragment: XXBookshelfFragment) : () -> Unit {
    override fun invoke() {
        fragment.batchDeleteBook()
    }
}
