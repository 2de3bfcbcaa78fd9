/*
 * Empty class whose only member is an empty companion object.
 */
package com.xx.reader.bookreader

class XXChapterParse {
    companion object
}
