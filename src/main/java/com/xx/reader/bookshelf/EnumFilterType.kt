/*
 * Lists the bookshelf filter choices, each paired with its Chinese display label.
 */
package com.xx.reader.bookshelf

/**
 *  书架筛选枚举
 *
 * */
enum class EnumFilterType(val value:String) {
    ALL("全部"),UPDATE("更新"),FINISHED("完结"),CONTINUE("连载"),NOT_READ("未读过"),LIMIT_FREE("限免")
}
