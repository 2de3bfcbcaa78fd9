/*
 * Holds a TTS play position as private, nullable fields: book, chapter ids, text position and
 * percent.
 */
package com.xx.reader.ttsplay

data class XxTtsPlayProgressData(
    private var bid: String?,
    private var ccid: Long?,
    private var cid: Int?,
    private var qtPosition: QTextPosition?,
    private var currentPercent: String?
)
