/*
 * Parcelable user record read by Gson, where the JSON keys icon, isAuthor and centerAuthorId fill
 * renamed properties and every field defaults to empty or zero.
 */
package com.qq.reader.module.booksquare.data

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

@Parcelize
data class User(
        val uid: String = "",
        @SerializedName("icon")
        val avatarUrl: String = "",
        val nickname: String = "",
        @SerializedName("isAuthor")
        val isAuthorInt: Int = 0,
        @SerializedName("centerAuthorId")
        val authorId: String = ""
) : BaseBean(), Parcelable {

    companion object {
        /**
         * Shared instance with every field at its default.
         */
        val emptyUser = User()
    }

    fun isAuthor(): Boolean {
        // Only the value 1 counts as author; 0 or any other number gives false.
        return this.isAuthorInt == 1
    }
}
