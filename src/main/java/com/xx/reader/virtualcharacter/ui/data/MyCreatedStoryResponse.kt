/*
 * Serializable response envelope whose data holds a total count and a list of the user's created
 * stories.
 */
package com.xx.reader.virtualcharacter.ui.data

import java.io.Serializable

class MyCreatedStoryResponse: Serializable {
    var code: Int = 0
    var msg: String? = null
    var data: MyStory? = null

    data class MyStory(
        var count: Int, // 我创建的同人文总数
        var list: List<StoryDetail>? = null, // 我创建的同人文列表
    ): Serializable
}
