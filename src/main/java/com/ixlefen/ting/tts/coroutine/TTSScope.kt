/*
 * Holds one process-wide MainScope, created thread-safely the first time main is read and then
 * shared by all callers.
 */
package com.ixlefen.ting.tts.coroutine

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope

class TTSScope {

    companion object {
        private val mainScopeLazy = lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            MainScope()
        }

        val main: CoroutineScope
            get() = mainScopeLazy.value
    }
}
