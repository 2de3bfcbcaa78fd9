package com.xx.reader.ttsplay

import com.xx.reader.ReaderApplication
import com.xx.reader.read.internal.ReadConfigAdapter
import com.xx.reader.read.ui.AuthorWordsSrcManagerProvider

/**
 * Each invocation returns a new chapter manager; nothing is cached here. It gets the layout config
 * and author words manager that the reader screen gives its own manager, built the same way.
 */
internal object ChapterManagerFactory : () -> XxTtsTxtChapterManager {
    override fun invoke(): XxTtsTxtChapterManager {
        return XxTtsTxtChapterManager().apply {
            readConfigAdapter = ReadConfigAdapter(ReaderApplication.getApplicationImp())
            authorWordsSrcManager = AuthorWordsSrcManagerProvider()
        }
    }
}
