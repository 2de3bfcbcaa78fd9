/*
 * An envelope of code, message and BookShelfData, with every constructor parameter defaulting to
 * null.
 */
package com.xx.reader.bookshelf.model

import com.xx.reader.common.IgnoreProguard

class XXBookShelfResponse(
    var code: Int? = null,
    var msg: String? = null,
    var data: BookShelfData? = null
) : IgnoreProguard() {}
