/*
 * Both fields are nullable strings that start as null.
 */
package com.xx.reader.bookdetail

import com.xx.reader.common.IgnoreProguard

/**
 * 书籍首章：标题与正文
 */
class FirstChapter : IgnoreProguard() {
    var title: String? = null
    var content: String? = null
}
