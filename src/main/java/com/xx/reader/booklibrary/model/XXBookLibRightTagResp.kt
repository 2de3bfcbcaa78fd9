/*
 * Models for the right-hand book-library panel. The response holds label groups and a category
 * block. Each label group holds the tags that XXRightInnerTagAdapter binds, and Category holds the
 * CategoryList entries that XXRightNewTagInnerAdapter binds.
 */
package com.xx.reader.booklibrary.model

import com.xx.reader.common.IgnoreProguard

class XXBookLibRightTagResp(
    var labelClassList: List<LabelClass>,
    var category: Category
) : IgnoreProguard() {
    /**
     * Unlike the other classes it does not extend IgnoreProguard. Only selected is mutable, while
     * name and enabled are fixed at construction.
     */
    class TopLabelClass(
        val name: String?,
        var selected: Boolean,
        val enabled: Boolean
    )

    class LabelClass(
        var name: String?,
        var tagInfoList: List<Tag>?,
        var category: Category,
        var img: String?,
        var darkImg: String?,
        var change: Change?
    ) : IgnoreProguard() {

        /**
         * hot chooses whether the badge is shown, qurl is opened on tap, and name, classifyName
         * and tagName fill the statistics payload.
         */
        class Tag(
            var tagId: Long?,
            var name: String?,
            var qurl: String?,
            var hot: Boolean,
            var classifyName: String?,
            var tagName: String?
        ) : IgnoreProguard()

        class Change(
            var name: String?,
            var icon: String?,
            var darkIcon: String?
        ) : IgnoreProguard()
    }

    class Category(
        var name: String?,
        var categoryList: List<CategoryList>?
    ) : IgnoreProguard() {
        /**
         * cbid is kept as a string, and a cover is shown only when it is non-empty and not "0".
         */
        class CategoryList(
            var name: String?,
            val id: String?,
            var cbid: String?,
            var summary: String?,
            var qurl: String?,
            var classifyName: String?,
            var tagName: String?
        ) : IgnoreProguard()
    }


}
