/*
 * Names page-setting change events, each with an integer id from 0 to 7, sent through
 * ConfigWrapper.pageConfig.
 */
package com.xx.reader.read.config

/**
 * 对页面生效的各种功能设置
 */
enum class PageConfig(val eventId: Int) {
    TYPEFACE_UPDATE_EVENT(0),
    LINE_SPACING_UPDATE_EVENT(1),
    FONT_SIZE_UPDATE_EVENT(2),
    PARA_DISTIN_UPDATE_EVENT(3),
    TURN_PAGE_UPDATE_EVENT(4),
    SHOW_POP_UPDATE_EVENT(5),
    SHOW_GOLDEN_SENTENCE_EVENT(6),
    SHOW_INTERACTIVE_COMMENT_EVENT(7);
}
