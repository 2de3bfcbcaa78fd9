package com.xx.reader.net

/**
 * mediaType may be null and is passed on unchanged.
 */
class StringEntity(val string: String, val mediaType:String?) {

    override fun toString(): String {
        return "StringEntity(string='$string', mediaType=$mediaType)"
    }
}
