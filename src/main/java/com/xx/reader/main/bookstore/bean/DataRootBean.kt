package com.xx.reader.main.bookstore.bean

import java.io.Serializable

/**
 * 列表页数据格式
 * @property pageTitle 页面标题
 * @property cardList 所有卡片
 * @property background 白天背景图
 * @property nightBackground 夜晚背景图
 *
 */
class DataRootBean : Serializable {

    var pageTitle: String? = null

    /**
     * Nullable, so a missing list must be handled like an empty one.
     */
    var cardList: MutableList<CardRootBean>? = null

    var background: String? = null

    var nightBackground: String? = null

}
