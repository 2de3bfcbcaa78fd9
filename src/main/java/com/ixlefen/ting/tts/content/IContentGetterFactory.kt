/*
 * Lets callers get a content getter for a book and interceptor without naming the concrete class.
 */
package com.ixlefen.ting.tts.content

import com.ixlefen.reader.framework.entity.YWReadBookInfo
import com.ixlefen.ting.tts.helper.ITtsPlayInterceptor

/**
 * 内容获取工厂，用于创建不同的ContentGetter
 */
interface IContentGetterFactory {
    fun createContentGetter(bookInfo: YWReadBookInfo, interceptor: ITtsPlayInterceptor): IContentGetter
}
