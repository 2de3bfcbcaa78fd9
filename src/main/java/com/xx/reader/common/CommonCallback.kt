/*
 * Declares a generic callback that reports either a failure code and message, or nullable success
 * data.
 */
package com.xx.reader.common

interface CommonCallback<in T> {

    fun onFailed(code: Int, msg: String)

    fun onSuccess(data: T?)

}
