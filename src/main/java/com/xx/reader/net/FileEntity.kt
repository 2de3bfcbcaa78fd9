/*
 * Holds one file for a multipart upload part, with its form field name, media type and optional
 * file name.
 */
package com.xx.reader.net

import java.io.File

class FileEntity(
    val file: File,
    val formName: String,
    val mediaType: String,
    val fileName: String?
) {

    override fun toString(): String {
        return "FileEntity(file.absoluteFile=${file.absoluteFile}, formName='$formName', mediaType='$mediaType', fileName=$fileName)"
    }
}
