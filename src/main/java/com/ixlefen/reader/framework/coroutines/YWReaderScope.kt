package com.ixlefen.reader.framework.coroutines

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.asCoroutineDispatcher
import java.util.concurrent.Executors
import kotlin.coroutines.CoroutineContext

/** Scope of the reader engine's background work; lives as long as the process. */
object YWReaderScope {
    val scope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)
}

/** Dispatchers of the reader engine. */
object YWReaderDispatchers {
    /** One thread for page layout, so chapters are laid out in order. */
    val reader: CoroutineDispatcher by lazy {
        Executors.newSingleThreadExecutor { r -> Thread(r, "yw-reader") }.asCoroutineDispatcher()
    }
    val io: CoroutineDispatcher get() = Dispatchers.IO
    val main: CoroutineDispatcher get() = Dispatchers.Main
    val initDispatcher: CoroutineDispatcher get() = Dispatchers.IO
    fun IO(): CoroutineDispatcher = Dispatchers.IO
}

val Dispatchers.readerDispatcher: CoroutineDispatcher
    get() = YWReaderDispatchers.reader

/** Context for IO work of the reader, on the given dispatcher. */
fun ioContext(dispatcher: CoroutineDispatcher = Dispatchers.IO): CoroutineContext = dispatcher
