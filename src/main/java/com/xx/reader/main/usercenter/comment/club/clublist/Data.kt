/*
 * Holds a page of UGC entries for one book, with a content type and a more-pages flag.
 */
package com.xx.reader.main.usercenter.comment.club.clublist

import com.xx.reader.common.IgnoreProguard

class Data : IgnoreProguard() {

    var ugcList: List<UgcBean>? = null
    var cbid: String? = null
    var contentType = 0
    var hasNext = false
}
