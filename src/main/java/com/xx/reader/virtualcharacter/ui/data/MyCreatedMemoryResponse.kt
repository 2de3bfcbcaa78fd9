/*
 * Serializable response envelope holding a status code, a message, and a page of the user's
 * created memory cards.
 */
package com.xx.reader.virtualcharacter.ui.data

import java.io.Serializable

class MyCreatedMemoryResponse: Serializable {
    var code: Int = 0
    var msg: String? = null
    var data: MyMemory? = null

    data class MyMemory(
        var count: Int, // 我创建的回忆卡片总数
        var list: List<Memory>? = null // 我创建的卡片列表
    ): Serializable
}
