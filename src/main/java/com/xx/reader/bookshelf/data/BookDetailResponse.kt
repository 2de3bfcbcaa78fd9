/*
 * Response wrapper pairing a nullable BookDetailModel with code and msg status fields.
 */
package com.xx.reader.bookshelf.data

import com.xx.reader.common.IgnoreProguard

class BookDetailResponse : IgnoreProguard() {
    var data: BookDetailModel? = null
    var code: Int? = null
    var msg: String? = null
}
