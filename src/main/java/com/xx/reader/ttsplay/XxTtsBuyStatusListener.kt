package com.xx.reader.ttsplay

/**
 * Purchase callbacks; onBuyResult reports the outcome as an Int code.
 */
interface XxTtsBuyStatusListener {

    fun onBuyFinished()

    fun onBuyResult(isSuccess: Int, errorMsg: String?, authId: Int)

}
