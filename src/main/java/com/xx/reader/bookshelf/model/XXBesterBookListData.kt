/*
 * Holds one book's id, title, intro, description and reason, with cbid typed as a String here.
 */
package com.xx.reader.bookshelf.model

import com.xx.reader.common.IgnoreProguard

class XXBesterBookListData : IgnoreProguard() {
    var cbid : String? = null
    var title : String? = null
    var intro : String?  = null
    var desc : String? = null
    var reason : String? = null
}
