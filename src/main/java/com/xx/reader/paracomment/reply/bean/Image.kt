/*
 * Mutable holder for one image URL, which stays null until set.
 */
package com.xx.reader.paracomment.reply.bean

class Image {
    var imgurl: String? = null

}
