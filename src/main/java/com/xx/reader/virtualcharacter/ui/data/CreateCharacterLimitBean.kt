/*
 * Parcelable holder, generated by @Parcelize, for the agreement data returned with a
 * character-creation limit check.
 */
package com.xx.reader.virtualcharacter.ui.data

import android.os.Parcelable
import com.xx.reader.virtualcharacter.bean.IslandAgreementBean
import kotlinx.android.parcel.Parcelize

@Parcelize
class CreateCharacterLimitBean(
    // 是否展示协议弹窗
    var agreementDialog: IslandAgreementBean? = null
) : Parcelable
