/*
 * Carries one optional content string, kept private to the class.
 */
package com.qq.reader.rewardvote.inject

class DialogDismissParam(
    private var content: String? = null
)
