/*
 * Selected and unselected image URLs for a tab, with an equality check.
 */
package com.xx.reader.newuser.data

import com.xx.reader.common.IgnoreProguard

class XXNewUserTabShow : IgnoreProguard() {
    var selectedImgUrl: String? = null
    var notSelectedImgUrl: String? = null

    /**
     * Returns true only when both URLs match exactly; two null URLs count as equal, one null does
     * not.
     */
    fun compareTo(other: XXNewUserTabShow): Boolean {
        return selectedImgUrl.equals(other.selectedImgUrl) && notSelectedImgUrl.equals(other.notSelectedImgUrl)
    }
}
