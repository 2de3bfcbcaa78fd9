/*
 * Holds plain data for a three-level tag filter. A TagsLevel1 holds TagsLevel2 groups, and each
 * group holds its TagsLevel3 tags in mTipTagsLevel3. Every field is nullable and starts as null.
 */
package com.xx.reader.common.ui.widget

import com.xx.reader.common.IgnoreProguard

class FilterOption {

    class TagsLevel3 : IgnoreProguard() {
        /**
         * 标签id
         */
        var id: Int? = null

        /**
         *文本
         */
        var tips: String? = null

        /**
         * 下一个标签id
         */
        var subId: Boolean? = null

    }

    /**
     * Describes one group of tags together with its selection limits: default choice, minimum and
     * maximum checked, line limit, folding and equal-width layout.
     */
    class TagsLevel2 : IgnoreProguard() {
        /**
         *标签id
         */
        var subId: Int? = null

        /**
         *文本
         */
        var subTitle: String? = null

        /**
         *默认选择的标签
         */
        var defaultSelectedId: Int? = null

        /**
         *是否换行填充完整宽度
         */
        var equalWidth: Boolean? = null

        /**
         *是否可折叠
         */
        var fold: Boolean? = null

        /**
         *可选择的最少的标签数量
         */
        var minChecked: Int? = null

        /**
         *可选择的最多的标签数量
         */
        var maxChecked: Int? = null

        /**
         *最多几排
         */
        var maxLines: Int? = null

        /**
         *menu标签
         */
        var mTipTagsLevel3: MutableList<TagsLevel3>? = null

    }

    class TagsLevel1 : IgnoreProguard() {
        var title: String? = null
        var tagsLevel2: MutableList<TagsLevel2>? = null
        /**
         * Nullable, so an unset value stays distinct from false.
         */
        var isSelected: Boolean? = null
        var mListType: Int? = null
        var subId: Int? = null
        var actionId: Int? = null
    }
}
