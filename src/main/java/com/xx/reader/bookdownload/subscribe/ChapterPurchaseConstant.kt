/*
 * Holds only an empty companion object, with no members.
 */
package com.xx.reader.bookdownload.subscribe

class ChapterPurchaseConstant {
    companion object
}
