/*
 * When invoked, asks the view model for sign info, then calls requestBesterBook on the fragment.
 */
package com.xx.reader.bookshelf.fragment

class LoginOkAction( private val fragment: XXBookshelfFragment) :
    () -> Unit {
    override fun invoke() {
        fragment.getBookshelfViewModel().requestSignInfo()
        fragment.requestBesterBook()
    }

}
