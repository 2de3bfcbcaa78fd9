/*
 * Runs the same single step as OnViewCreatedReload: it requests sign info through the view model.
 */
package com.xx.reader.bookshelf.fragment

class SetSignDataReload(
    private val fragment: XXBookshelfFragment
) : () -> Unit {
    override fun invoke() {
        fragment.getBookshelfViewModel().requestSignInfo()

    }
}
