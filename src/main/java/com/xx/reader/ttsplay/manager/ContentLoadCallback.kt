package com.xx.reader.ttsplay.manager

/**
 * 章节拉取列表回调
 */
interface ContentLoadCallback {
}
