/*
 * Callback with one method for a failed cloud bookshelf operation and one for success.
 */
package com.qq.reader.cservice.cloud

interface CloudBookShelfListener {
    fun onFail()

    fun onSuccess()
}
