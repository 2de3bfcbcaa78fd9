package com.xx.reader.api.bean

import java.io.Serializable

/**
 * type holds a BookType value, as the comment notes; unset numeric fields stay 0L.
 */
class BookMarkModel : Serializable{
    //${BookType.EPUB.value}表示EPub pdf，${BookType.TXT.value}表示TXT
    var type : Int = 0
    var bookmarkId : Long = 0L//书签id
    var position : Long = 0L//书签位置
    var createTime : Long = 0L// 创建时间
    var cbid : Long = 0L // 书籍id
    var ccid : Long = 0L //章节id
    var content :String? = null //书签内容
    var chapterName : String? = null//章节名
    var chapterSeq : Long = 0L//章节唯一序列号
}
