/*
 * Creates a new ContentGetterImpl for each request, passing the book info and interceptor straight
 * through, and keeps no state of its own.
 */
package com.ixlefen.ting.tts.content

import com.ixlefen.reader.framework.entity.YWReadBookInfo
import com.ixlefen.ting.tts.helper.ITtsPlayInterceptor

/**
 * 文本提供者工厂
 */
class ContentGetterFactory : IContentGetterFactory {
    override fun createContentGetter(bookInfo: YWReadBookInfo, interceptor: ITtsPlayInterceptor): IContentGetter {
        return ContentGetterImpl(bookInfo,interceptor)
    }
}
