/*
 * Serializable record of a chapter ID with start, end and current character offsets, all mutable
 * and nullable.
 */
package com.xx.reader.api.tts

import java.io.Serializable

class TtsBuffer(
    var ccid: Long?,
    var startOffset: Int?,
    var endOffset: Int?,
    var curCharOffset: Int?
)  : Serializable {

}
