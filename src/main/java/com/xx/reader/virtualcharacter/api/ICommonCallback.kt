/*
 * Result callback that reports success with no data, or failure with an error code and an optional
 * message.
 */
package com.xx.reader.virtualcharacter.api

interface ICommonCallback {
    fun onSuccess()
    fun onError(code: Int, msg: String?)
}
