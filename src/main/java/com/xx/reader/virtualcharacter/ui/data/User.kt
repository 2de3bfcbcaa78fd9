/*
 * Parcelable user with a nullable avatar and type; @Parcelize generates the parceling code.
 */
package com.xx.reader.virtualcharacter.ui.data

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class User(
    val avatar: String? = null,
    val userType: Int? = null,
) : Parcelable
