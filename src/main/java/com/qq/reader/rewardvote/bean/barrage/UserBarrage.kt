/*
 * Data holder for one user's barrage entry: nullable message, reward and recommend texts plus the
 * user's name and icon.
 */
package com.qq.reader.rewardvote.bean.barrage

class UserBarrage {
    val msgWorldContent: String? = null
    val rewardContent: String? = null
    private val monthTicketContent: List<String>? = null
    val recommendContent: String? = null
    val userName: String? = null
    val userIcon: String? = null
}
