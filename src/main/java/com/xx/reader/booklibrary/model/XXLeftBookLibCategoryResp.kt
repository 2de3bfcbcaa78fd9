/*
 * A left-panel category list whose entries carry a name, id, checked flag and qurl.
 */
package com.xx.reader.booklibrary.model

import com.xx.reader.common.IgnoreProguard

class XXLeftBookLibCategoryResp(var categoryList: List<Category>) : IgnoreProguard() {
    data class Category(
        var name: String?, val id: String?, var checked: Boolean,
        var qurl: String?
    ) : IgnoreProguard()

}
