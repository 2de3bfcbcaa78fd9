/*
 * Generic response envelope whose data is untyped, so callers must cast it.
 */
package com.xx.reader.personalpage.bean

import com.xx.reader.common.IgnoreProguard

class CommonResponse: IgnoreProguard() {
    /**
     * Starts at -1 rather than null, so an omitted code still reads as a number.
     */
    var code: Int? = -1
    var msg: String? = null
    var data: Any? = null
}
