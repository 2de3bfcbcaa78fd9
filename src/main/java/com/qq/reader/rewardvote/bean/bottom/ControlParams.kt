/*
 * Private status and value pair attached to an MTicketAd.
 */
package com.qq.reader.rewardvote.bean.bottom

class ControlParams {
    private val status: String? = null
    private val value: String? = null
}
