package com.xx.reader.bookcomment.list

import android.os.Bundle
import com.qq.reader.appconfig.ServerUrl

class CommonLoadInfo(

    /**
     * 书籍Id
     */
    private val cbid: String,

    /**
     * 页数
     */
    private val page: Int,

    /**
     * 每页数量
     */
    private val pageSize: Int,

    /**
     * 排序 1：最新排序 5：热度排序
     */
    private val sortType: Int,
) {


    companion object {

        @JvmStatic
        fun fromBundle(bundle: Bundle?): CommonLoadInfo {
            val cbid = bundle?.getString("cbid") ?: ""
            val page = bundle?.getInt("page", 0) ?: 0
            val pageSize = bundle?.getInt("pageSize", 0) ?: 0
            // A null bundle or missing key falls back to page 0, pageSize 0 and sortType 5, the
            // hot sort.
            val sortType = bundle?.getInt("sortType", 5) ?: 5
            return CommonLoadInfo(cbid, page, pageSize, sortType)
        }

    }

    fun toBundle(): Bundle {
        val bundle = Bundle()
        bundle.putString("cbid", cbid)
        bundle.putInt("page", page)
        bundle.putInt("pageSize", pageSize)
        bundle.putInt("sortType", sortType)
        return bundle
    }

    fun getUrl(): String {
        // Example: cbid 123, page 1, pageSize 20, sortType 5 gives the list URL plus
        // /123?pageSize=20&page=1&sortType=5.
        return "${ServerUrl.BookComment.bookCommentUrl}$cbid?pageSize=$pageSize&page=$page&sortType=$sortType"
    }
}
