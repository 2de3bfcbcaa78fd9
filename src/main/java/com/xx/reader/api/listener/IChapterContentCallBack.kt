package com.xx.reader.api.listener

/**
 * 章节内容的相关回调
 */
interface IChapterContentCallBack {

}
