/*
 * Holds one medal tab: its title plus the lists of earned and unearned medals. Every field is
 * nullable and starts as null.
 */
package com.xx.reader.main.usercenter.medal.bean

import com.xx.reader.common.IgnoreProguard

class DataRootBean: IgnoreProguard() {
    var gotMedals: MutableList<GotMedals>? = null
    var notGotMedals: MutableList<NotGotMedals>? = null
    var tabTitle: String? = null
}
