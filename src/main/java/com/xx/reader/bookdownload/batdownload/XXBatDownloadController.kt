/*
 * Holds the page listener that the download callbacks read on each event.
 */
package com.xx.reader.bookdownload.batdownload

class XXBatDownloadController {
    @JvmField
    var listener:IReadPageBatDownLoadListener? = null
}
