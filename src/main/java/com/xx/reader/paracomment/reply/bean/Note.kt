/*
 * Mutable holder for a note's author, book and chapter names, text, images, counts and flags.
 * Every field is nullable and starts null, except isHigh, which starts false.
 */
package com.xx.reader.paracomment.reply.bean

import com.xx.reader.api.bean.medialine.MediaTextImageBean

class Note {
    var authorName: String? = null
    var supportCount: Int? = null

    var bookName: String? = null

    var createTime: Long? = null

    var images: List<Image>? = null

    var isHigh: Boolean? = false

    var imageContent: MediaTextImageBean? = null

    var fromType: Int? = null

    var replyCount: Int? = null

    var cbid: String? = null

    var isSupport: Boolean? = null

    var chapterName: String? = null

    var finished: Int? = null

    var noteContent: String? = null

    var paragraphContent: String? = null

    var chapterIsExist: Boolean? = null

    var ugcStatus: Int? = null

}
