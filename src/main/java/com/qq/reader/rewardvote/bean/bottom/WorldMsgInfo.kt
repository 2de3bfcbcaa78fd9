/*
 * Texts, images and colors for one world message; worldMsgType takes the WorldMsgType values.
 */
package com.qq.reader.rewardvote.bean.bottom

class WorldMsgInfo {
    val midTxt: String? = null
    val amountLevelPic: String? = null
    /**
     * A String here, while RewardDialogInfo.btype is an Int, so the two cannot be compared
     * directly.
     */
    val btype: String? = null
    val topTxt2: String? = null
    private val dynamicBackgroundUrl: String? = null
    val bookName: String? = null
    val backgroundUrl: String? = null
    val nightImgUrl: String? = null
    val worldMsgType: Int? = null// 金银类型：银1、金2、特3
    val rewardLeftColorValue: String? = null
    val rewardRightColorValue: String? = null
    val userName: String? = null
    val fontColor: String? = null
    val worldmsg: String? = null
    val topTxt1: String? = null
    /**
     * A private List here, while BarrageBean.icons is a readable Array.
     */
    private val icons: List<String>? = null
    val title: String? = null
    val userHeadUrl: String? = null

    /**
     * Constants 1, 2 and 3 match the worldMsgType comment; SOURCE retention leaves only the
     * constants at runtime, so checks compare plain ints such as worldMsgType == GOLD.
     */
    @Retention(AnnotationRetention.SOURCE)
    annotation class WorldMsgType {
        companion object {
            const val SILVER = 1 //白银
            const val GOLD = 2 //黄金
            const val CHEER = 3 //特殊（应援）
        }
    }
}
