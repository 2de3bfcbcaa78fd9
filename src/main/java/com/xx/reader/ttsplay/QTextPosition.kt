/*
 * Holds fixed unit and alignment types, an offset starting at -1, and empty content.
 */
package com.xx.reader.ttsplay

class QTextPosition {
    private val unitType = 1
    private val alignType = 2
    private var offset = -1L
    private var content: String = ""
}
