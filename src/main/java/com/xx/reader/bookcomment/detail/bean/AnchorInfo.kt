/*
 * Plain Serializable bean, so an anchor can travel as an Intent or Bundle extra.
 */
package com.xx.reader.bookcomment.detail.bean

import java.io.Serializable

/**
 * 打开书评详情时要定位（高亮）的回复：anchorId 为一级回复，subAnchorId 为其下的二级回复
 */
class AnchorInfo : Serializable {
    var anchorId: String? = null
    var subAnchorId: String? = null
    var anchorType: Int = 0
}
