/*
 * Head row (VIEW_TYPE_HEAD) of the end-page list; copyFrom overwrites all three fields with the
 * other item's references, so both items then share the same objects.
 */
package com.xx.reader.api.bean

class BookEndPageHeadItem : BookEndPageItem(VIEW_TYPE_HEAD) {
    var book: BookInfo? = null
    var bookClubData: ReadPageClubListBean.Data? = null
    var advInfo: BookEndPageAdvInfo? = null
    fun copyFrom(headItem: BookEndPageHeadItem) {
        book = headItem.book
        bookClubData = headItem.bookClubData
        advInfo = headItem.advInfo
    }
}
