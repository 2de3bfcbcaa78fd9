/*
 * Result of a change-word request: success, or a failure code and message.
 */
package com.xx.reader.virtualcharacter.api

interface IChangeWordCallback {
    fun onSuccess()

    fun onFailed(code: Int, msg: String)
}
