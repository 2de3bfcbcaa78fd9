/*
 * Carries an ad's activity URL, image URL and position id, all of them nullable.
 */
package com.xx.reader.bookshelf.model

import com.xx.reader.common.IgnoreProguard

class XXBookShelfAdInfo : IgnoreProguard() {

    var activityUrl: String? = null
    var adverImageUrl: String? = null
    var positionId: String? = null


}
