package com.ixlefen.component

/**
 * The answer of a server task on the main thread: the parsed data of a code-0 answer, or the code
 * and message of a failed one (-1 for a connection error).
 */
interface UIReaderTaskListener<T> {
    fun onSuccess(code: Int, data: T?)

    fun onError(code: Int, msg: String)
}
