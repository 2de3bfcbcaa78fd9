/*
 * Function object that forwards a paragraph-end signature's cbid, id and index to
 * activity.requestAuthorComment.
 */
package com.xx.reader.read.ui

internal class ParaEndSignatureCallback(
    private val activity: ReaderActivity
) : (String, Long, Int) -> Unit {
    override fun invoke(cbid: String, paraEndId: Long, sigIndex: Int) {
        activity.requestAuthorComment(cbid, paraEndId, sigIndex)
    }

}
