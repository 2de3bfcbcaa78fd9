/*
 * Callbacks a medal pager uses to report a page's title, owned flag and text.
 */
package com.xx.reader.main.usercenter.medal

internal interface IPageChangeListener {
    fun onTitleChanged(title : String)
    fun onOwnedVisibilityChanged(visible : Boolean)
    fun onContentChanged(content : String)
}
