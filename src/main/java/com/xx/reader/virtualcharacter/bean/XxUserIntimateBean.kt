/*
 * Serializable intimacy record for one character; hasActiveMsgLimit is true only when
 * activeMsgLimit equals 1.
 */
package com.xx.reader.virtualcharacter.bean

data class XxUserIntimateBean(var characterId:String?,var intimateLevel:String?,var qurl:String?,var activeMsgLimit:Int):java.io.Serializable {
    //activeMsgLimit 为1时表示存在主动消息限制
    fun hasActiveMsgLimit(): Boolean {
        return (activeMsgLimit == 1)
    }
}
