/*
 * Declares a dismissal callback that reports a single Int value, sumUp.
 */
package com.xx.reader.api.listener

interface ParaCommentListDismissListener {
    fun onDismiss(sumUp : Int)
}
