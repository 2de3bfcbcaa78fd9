/*
 * Envelope of the book detail call; every field, even code, starts null.
 */
package com.xx.reader.bookdetail

import com.xx.reader.common.IgnoreProguard

/**
 * 书籍详情接口返回
 */
class XXBookDetailResponseBean : IgnoreProguard() {
    var code: Int? = null
    var msg: String? = null
    var data: DataRootBean? = null
}
