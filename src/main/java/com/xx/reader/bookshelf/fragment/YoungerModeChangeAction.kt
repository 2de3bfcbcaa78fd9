/*
 * Runs the same two requests as LoginOkAction: sign info first, then requestBesterBook.
 */
package com.xx.reader.bookshelf.fragment

/**
 * 青少年模式切换时的操作
 */
class YoungerModeChangeAction(
    private val fragment: XXBookshelfFragment
) : () -> Unit {
    override fun invoke() {
        fragment.getBookshelfViewModel().requestSignInfo()
        fragment.requestBesterBook()
    }
}
