/*
 * Serializable response that groups the user's created stories, characters and memory cards, each
 * with a count, a list and a list query url. Data's three has-methods call a section present only
 * when its list is non-null and non-empty, ignoring count. dataCountChanged compares those three
 * flags with another Data.
 */
package com.xx.reader.virtualcharacter.ui.data

import java.io.Serializable

class MyCreatedResponse: Serializable {
    var code: Int = 0
    var msg: String? = null
    var data: Data? = null

    class Data: Serializable {
        var myStory: MyStory? = null
        var myCharacter: MyCharacter? = null
        var myMemory: MyMemory? = null

        /**
         * A null section, a null list and an empty list all give false.
         */
        fun hasStory(): Boolean {
            return (myStory?.list?.size ?: 0) > 0
        }

        fun hasCharacter(): Boolean {
            return (myCharacter?.list?.size ?: 0) > 0
        }

        fun hasMemory(): Boolean {
            return (myMemory?.list?.size ?: 0) > 0
        }

        /**
         * Null input returns true, so having no previous result counts as a change. Otherwise only
         * emptiness flips matter: 3 stories against 5 is unchanged, but 0 against 1 is changed.
         */
        fun dataCountChanged(data: Data?): Boolean {
            if (data == null) {
                return true
            } else {
                return hasStory() != data.hasStory() || hasCharacter() != data.hasCharacter()
                        || hasMemory() != data.hasMemory()
            }
        }
    }

    data class MyStory(
        var count: Int, // 我创建的同人文总数
        var list: List<StoryDetail>? = null, // 我创建的同人文列表
        var listQurl: String? = null, // 我创建的同人文列表接口
    ): Serializable
    data class MyCharacter(
        var count: Int, // 我创建的角色总数
        var list: List<Character>? = null, // 我创建的角色列表
        var listQurl: String? = null, // 我创建的角色列表接口
    ): Serializable

    data class MyMemory(
        var count: Int, // 我创建的回忆卡片总数
        var list: List<Memory>? = null, // 我创建的卡片列表
        var listQurl: String? = null, // 我创建的回忆卡片列表接口
    ): Serializable
}
