package com.xx.reader.ttsplay

/**
 * Each invocation returns a new chapter manager; nothing is cached here.
 */
internal object ChapterManagerFactory : () -> XxTtsTxtChapterManager {
    override fun invoke(): XxTtsTxtChapterManager {
        return XxTtsTxtChapterManager()
    }
}
