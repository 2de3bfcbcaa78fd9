/*
 * Keeps one shared set of optional service implementations and the current YWBookReader for the
 * reader, and opens the reader screen. Each setter stores its argument and, except setBookReader,
 * returns the module so setup calls can be chained. The fields can be changed only through these
 * setters and stay null until set, so readers of them must handle null. openReader starts
 * ReaderActivity with the StartParams, then records the current time as the read time for the book
 * through the bookshelf API.
 */
package com.xx.reader.read

import com.xx.reader.read.ui.ReaderActivity
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.os.Bundle
import com.qq.reader.component.logger.Logger
import com.xx.reader.api.plugin.IFontService
import com.xx.reader.api.service.IAccountService
import com.xx.reader.api.service.IBookAdvService
import com.xx.reader.api.service.IBookstoreService
import com.xx.reader.api.service.IContentService
import com.xx.reader.api.service.IMiscService
import com.xx.reader.api.service.IReadBackgroundService
import com.xx.reader.api.service.IReadProgressService
import com.xx.reader.api.service.IUGCService
import com.xx.reader.api.tts.ITtsService
import com.xx.reader.bookshelf.api.IBookshelfApi
import com.xx.reader.read.config.IReaderConfigCompat
import com.xx.reader.reader.api.StartParams
import com.ixlefen.component.router.YWRouter
import com.ixlefen.reader.framework.YWBookReader

object ReaderModule {
    /**
     * Resolves to "Reader_ReaderModule".
     */
    private val logTag = TagPrefix.prefix + "ReaderModule"

    var contentService: IContentService? = null
        private set
    var accountService: IAccountService? = null
        private set
    var ugcService: IUGCService? = null
        private set
    var bookstoreService: IBookstoreService? = null
        private set

    var readProgressService: IReadProgressService? = null
        private set

    var ttsService: ITtsService? = null
        private set

    var miscService: IMiscService? = null
        private set

    var fontService: IFontService? = null
        private set

    var readerConfig: IReaderConfigCompat? = null
        private set

    var bookAdvService: IBookAdvService? = null
        private set

    var readBackgroundService: IReadBackgroundService? = null
        private set


    var bookReader: YWBookReader? = null
        private set

    /**
     * Returns the module so calls chain, as in
     * ReaderModule.setAccountService(a).setContentService(c).
     */
    fun setReadBackgroundService(service: IReadBackgroundService?): ReaderModule {
        readBackgroundService = service
        return this
    }

    fun setAccountService(service: IAccountService?): ReaderModule {
        accountService = service
        return this
    }


    fun setBookAdvService(service: IBookAdvService?): ReaderModule {
        bookAdvService = service
        return this
    }

    fun setBookstoreService(service: IBookstoreService?): ReaderModule {
        bookstoreService = service
        return this
    }


    fun setContentService(service: IContentService?): ReaderModule {
        contentService = service
        return this
    }

    /**
     * Unlike most setters, this one, setMiscService and setReaderConfig take non-null arguments,
     * so they cannot be used to clear a field.
     */
    fun setFontService(service: IFontService): ReaderModule {
        fontService = service
        return this
    }

    fun setMiscService(service: IMiscService): ReaderModule {
        miscService = service
        return this
    }

    fun setReadProgressService(service: IReadProgressService?): ReaderModule {
        readProgressService = service
        return this
    }

    fun setReaderConfig(compat: IReaderConfigCompat): ReaderModule {
        readerConfig = compat
        return this
    }

    fun setTtsService(service: ITtsService?): ReaderModule {
        ttsService = service
        return this
    }

    fun setUgcService(service: IUGCService?): ReaderModule {
        ugcService = service
        return this
    }

    fun openReader(context: Context?, startParams: StartParams?) {

        // Either null argument makes this log an error and return before any activity starts or
        // any progress is written.
        if (context == null || startParams == null) {
            Logger.e(logTag, "openReader failed. context is null or startParams is null.")
            return
        }

        val intent = Intent(context, ReaderActivity::class.java)
        // putSerializable requires StartParams to be Serializable, and the receiving side must
        // read it under this exact key.
        intent.putExtras(Bundle().apply { putSerializable("bundle_key_start_params", startParams) })
        if(startParams.clearTop){
            // This assignment replaces all flags, so it must come before addFlags below, or the
            // NEW_TASK flag would be lost.
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
        }
        // Activities are also ContextWrappers, so NEW_TASK is added for nearly every Context
        // passed in, not just application contexts.
        if (context is ContextWrapper) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        context.startActivity(intent)

        val time = System.currentTimeMillis()
        // Holds one entry, bookId mapped to the current time in milliseconds; a null bookId skips
        // the bookshelf update entirely.
        val readProgressMap = HashMap<Long, Long>()
        startParams.bookId?.let {
            readProgressMap[it] = time
            YWRouter.getProviderByPath("/bookshelf/api", IBookshelfApi::class.java).updateReadProgress(readProgressMap)
        }
    }

    /**
     * Returns nothing, so it cannot end a chain of the other setters.
     */
    fun setBookReader(bookReader: YWBookReader?) {
        this.bookReader = bookReader
    }
}
