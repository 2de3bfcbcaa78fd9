/*
 * Pairs a remote resource URL with the local file path it is saved to.
 */
package com.xx.reader.main.usercenter.decorate.readbackground.theme

internal class DownloadResDesc {
    var url: String? = null
    var filePath: String? = null
}
