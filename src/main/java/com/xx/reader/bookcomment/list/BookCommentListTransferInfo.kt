/*
 * Carries the book id and stat params into the comment list page and round-trips them through a
 * Bundle under the keys cbid and statParams.
 */
package com.xx.reader.bookcomment.list

import android.os.Bundle

/**
 * 书评列表页携带的数据
 */
class BookCommentListTransferInfo(

    /**
     * 书籍Id
     */
    val cbid: String,

    /**
     * 埋点参数
     */
    val statParams: String?,
) {

    companion object {

        @JvmStatic
        fun fromBundle(bundle: Bundle?): BookCommentListTransferInfo {
            val cbid = bundle?.getString("cbid") ?: ""
            // A missing bundle, key or null value gives an empty string, so statParams read back
            // here is never null.
            val statParams = bundle?.getString("statParams") ?: ""
            return BookCommentListTransferInfo(cbid, statParams)
        }
    }

    fun toBundle(): Bundle {
        val bundle = Bundle()
        bundle.putString("cbid", cbid)
        // A null statParams is stored as null, and fromBundle turns it back into an empty string.
        bundle.putString("statParams", statParams)
        return bundle
    }

    override fun toString(): String {
        return "BookCommentListTransferInfo(cbid='$cbid', statParams=$statParams)"
    }
}
