package com.xx.reader.ttsplay

/**
 * Purchase callbacks; onBuyResult reports the outcome as an Int code.
 */
interface XxTtsBuyStatusListener {

    fun onBuyFinished()

    /** The chapter was bought (the buy panel closes after it). */
    fun onBuySuccess()

    /** Buying the chapter failed (the buy panel closes after it). */
    fun onBuyFailed()

    fun onBuyResult(isSuccess: Int, errorMsg: String?, authId: Int)

}
