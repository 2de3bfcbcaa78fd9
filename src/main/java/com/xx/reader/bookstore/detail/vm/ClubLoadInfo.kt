/*
 * Carries a book id and paging for a club post request. It round-trips through a Bundle under
 * fixed keys and builds the exposed-post URL from those values.
 */
package com.xx.reader.bookstore.detail.vm

import android.os.Bundle
import com.xx.reader.appconfig.ServerUrl

class ClubLoadInfo(
    private val cbid:String,
    private val page:Int,
    private val pageSize:Int
) {
    companion object{
        @JvmStatic
        fun fromBundle(bundle: Bundle?):ClubLoadInfo{
            // A null bundle or missing keys give an empty cbid, with page and pageSize both 0.
            val cbid = bundle?.getString("cbid")?:""
            val page = bundle?.getInt("page",0)?:0
            val pageSize = bundle?.getInt("pageSize",0)?:0
            return ClubLoadInfo(cbid,page,pageSize)
        }
    }


    fun toBundle():Bundle{
        return Bundle().apply {
            putString("cbid",cbid)
            putInt("page",page)
            putInt("pageSize",pageSize)
        }
    }

    fun buildUrl():String{
        // For example, cbid 123, pageSize 20 and page 1 append "?cbid=123&pageSize=20&page=1" to
        // the base URL.
        return ServerUrl.BookClubCircle.exposedPostUrl + "?cbid=${cbid}&pageSize=${pageSize}&page=${page}"
    }

}
