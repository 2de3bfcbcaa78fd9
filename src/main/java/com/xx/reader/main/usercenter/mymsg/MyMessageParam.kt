/*
 * Carries the message page's tab index and round-trips it through a Bundle under "tab_Index". A
 * missing key reads back as tab 0.
 */
package com.xx.reader.main.usercenter.mymsg

import android.os.Bundle

open class MyMessageParam(
    open val tabIndex: Int,
) {

    companion object {
        @JvmStatic
        fun fromBundle(bundle : Bundle) : MyMessageParam{
            return MyMessageParam(bundle.getInt("tab_Index", 0))
        }
    }

    fun toBundle() : Bundle{
        return Bundle().apply {
            putInt("tab_Index", tabIndex)
        }
    }
}
