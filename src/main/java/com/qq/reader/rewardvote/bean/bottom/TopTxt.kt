/*
 * Four private text fields with no accessors.
 */
package com.qq.reader.rewardvote.bean.bottom

class TopTxt {
    private val topTxt1: String? = null
    private val topTxt2: String? = null
    private val tips: String? = null
    private val topTxt3: String? = null
}
