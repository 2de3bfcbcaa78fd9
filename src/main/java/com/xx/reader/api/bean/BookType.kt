package com.xx.reader.api.bean

/**
 * value is the int stored in BookMarkModel.type, so existing numbers must stay fixed.
 */
enum class BookType (val value: Int) {
    TXT(1),//txt
    EPUB(2);//EPub pdf;
    companion object {
    }
}
