/*
 * Serializable reading position whose nullable fields start at zero or empty; toString leaves out
 * anchor.
 */
package com.xx.reader.api.bean

import java.io.Serializable

class ReadProgressInfo : Serializable {
    var chapterSeq: Int? = 0;
    var ccid: Long? = 0L;
    var offset: Long? = 0L;
    var anchor: String? = "";
    override fun toString(): String {
        return """ccid = $ccid, chapterSeq = $chapterSeq, offset = $offset"""
    }
}
