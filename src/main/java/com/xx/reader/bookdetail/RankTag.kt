package com.xx.reader.bookdetail

/**
 * 作品上榜标签，点击进入 rankId 对应的榜单
 */
class RankTag : BookTag() {
    var rankId: Long? = null
}
