/*
 * Serializable record pairing a chapter id and name with an optional download URL and destination
 * file.
 */
package com.xx.reader.api.bean

import java.io.File
import java.io.Serializable

class ChapterFileInto : Serializable {

    var ccId: Long = 0

    var chapterName: String = ""

    var fileDownloadUrl: String? = null

    var destFile: File? = null

    companion object {
        private const val serialVersionUID = -6641116127777064030L
    }


}
