/*
 * Reports per chapter id whether measuring finished or failed with a code and message.
 */
package com.ixlefen.reader.framework.callback

interface IChapterMeasureCallback {
    fun onMeasureComplete(chapterId: Long)
    fun onMeasureError(chapterId: Long, errorCode: Int, errorMsg: String)
}
