/*
 * Holds one ad slot's id, title, image URL and activity URL as nullable mutable properties.
 */
package com.xx.reader.bookdetail

import com.xx.reader.common.IgnoreProguard

class BookDetailADInfo(
    var id: String? = null,
    var title: String? = null,
    var adverImageUrl: String? = null,
    var activityUrl: String? = null
) : IgnoreProguard()
