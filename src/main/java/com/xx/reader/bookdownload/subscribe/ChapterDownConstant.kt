/*
 * Holds only an empty companion object, with no members.
 */
package com.xx.reader.bookdownload.subscribe

class ChapterDownConstant {
    companion object
}
