/*
 * One barrage message. Its fields are vals initialized to null with no constructor or setter, so
 * values arrive only by reflective deserialization such as Gson.
 */
package com.qq.reader.rewardvote.bean.barrage

class BarrageBean {
    val userName: String? = null
    /**
     * Private vals like this one have no getter, so outside code cannot read them.
     */
    private val userId: Long? = null
    private val time: Long? = null
    val icons: Array<String>? = null
    val content: String? = null
    private val msgWorldContent: String? = null
    val owner: Int? = null
    val worldMsgType: Int? = null
    val rewardLeftColorValue: String? = null
    val rewardRightColorValue: String? = null
    val fontColor: String? = null
    val userIcon: String? = null
    val type: Int? = null
    val count: Int? = null
    val giftUrl: String? = null
}
