/*
 * Stores two red-tip visibility flags in the "xx_user_center_config" preference file through the
 * KVStorage helpers. Both read as true until written, so each tip shows by default.
 */
package com.xx.reader.main.usercenter

import android.content.SharedPreferences
import com.ixlefen.component.kvstorage.KVStorage
import kotlin.jvm.JvmStatic

class XXUserCenterConfig : KVStorage() {

    companion object{

        private const val PREF_NAME = "xx_user_center_config"

        private const val PREF_DECORATE_RED_TIP = "xx_decorate_red_tip"

        private const val PREF_USER_GRADE_RED_TIP = "xx_user_grade_red_tip"

        @JvmStatic
        fun getDecorateRedTip() = getPreferences(PREF_NAME).getBoolean(PREF_DECORATE_RED_TIP,true)

        @JvmStatic
        fun setDecorateRedTip(isShow : Boolean) {
            // Each setter writes one key and applies it through commitEditor. Passing false makes
            // the matching getter return false on later reads.
            val editor = getEditor(PREF_NAME).putBoolean(
                PREF_DECORATE_RED_TIP,
                isShow
            )
            commitEditor(editor)
        }

        @JvmStatic
        fun getUserGradeRedTip() = getPreferences(PREF_NAME).getBoolean(PREF_USER_GRADE_RED_TIP,true)

        @JvmStatic
        fun setUserGradeRedTip(isShow : Boolean) {
            val editor = getEditor(PREF_NAME).putBoolean(
                PREF_USER_GRADE_RED_TIP,
                isShow
            )
            commitEditor(editor)
        }
    }
}
