package com.xx.reader.ttsplay.manager

/**
 * 在线章节购买结果监听
 */
interface OnlineChapterBuyResultListener {
}
