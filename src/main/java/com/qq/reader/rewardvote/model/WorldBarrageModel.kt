/*
 * Data for one world barrage, keyed by an Int type, with a nullable name, content, gift URL, image
 * array, icon and nickname.
 */
package com.qq.reader.rewardvote.model

class WorldBarrageModel(
    var type: Int,
    var userName: String?,
    var content: CharSequence?,
    var giftUrl: String? = null,
    var images: Array<String>? = null,
    var icon: String? = null,
    var nickName: String? = null
) {

    @Retention(AnnotationRetention.SOURCE)
    annotation class Type {
        companion object
    }
}
