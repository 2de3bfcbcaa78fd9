/*
 * Result of one PAG download: success flag, error text, local file path, source URL and whether
 * the file came from the network.
 */
package com.qq.reader.common.pag

class PagDownloadEntity {
    var isSuccess = false
    var errorMsg = ""
    var filePath = ""
    var url = ""
    var isFromNet = false
    override fun toString(): String {
        return "PagDownloadEntity(isSuccess=$isSuccess, errorMsg='$errorMsg', filePath='$filePath', url='$url', isFromNet=$isFromNet)"
    }

}
