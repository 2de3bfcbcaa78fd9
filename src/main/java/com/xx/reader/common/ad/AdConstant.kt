/*
 * Integer ad position ids; ReaderAdConfig maps each of these to its own stored show-time key.
 */
package com.xx.reader.common.ad

object AdConstant {

    // 广告位Id（用于客户端获取广告）

    //	 书籍详情-书籍封面
    const val AD_POSITION_DETAIL = 161001

    //	 阅读页面-头部广告
    const val AD_POSITION_READING_HEAD = 161002

    //	 阅读页面-常驻广告
    const val AD_POSITION_READING_COMMON = 161003

    const val AD_POSITION_READING_FLOAT = 161004

    const val AD_POSITION_BBS_RECOMMEND_BOOK = 161005


}
