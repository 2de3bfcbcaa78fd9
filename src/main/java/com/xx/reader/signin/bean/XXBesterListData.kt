/*
 * A mutable holder with a url, isNew and countDown kept as strings, and two lists that may be
 * null, so check them before iterating.
 */
package com.xx.reader.signin.bean

import com.xx.reader.common.IgnoreProguard
import java.util.ArrayList

class XXBesterListData : IgnoreProguard() {
    var url: String? = null
    var isNew: String? = null
    var countDown: String? = null
    var cbidList: ArrayList<String>? = null
    var bookList: ArrayList<XXBesterBookListData>? = null
}
