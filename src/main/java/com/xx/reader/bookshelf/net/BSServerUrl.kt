package com.xx.reader.bookshelf.net

import com.xx.reader.appconfig.FlavorConfig

/**
 * des: 书架服务端地址
 */
object BSServerUrl {

    /**
     * # 更新书架书籍排序时间
     * ## method post
     * Json Example:
     * [
     *   {
     *     "cbid": 123456,
     *     "timestamp": 1723085649
     *   }
     * ]
     */
    val updateSortTimeUrl = FlavorConfig.serverUrl + "bookshelf/updateSortTime"
}
