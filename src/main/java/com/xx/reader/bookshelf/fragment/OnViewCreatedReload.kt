/*
 * When invoked, asks the fragment's view model to request sign info.
 */
package com.xx.reader.bookshelf.fragment

class OnViewCreatedReload(private val fragment: XXBookshelfFragment) : () -> Unit {
    override fun invoke() {
        fragment.getBookshelfViewModel().requestSignInfo()
    }

}
