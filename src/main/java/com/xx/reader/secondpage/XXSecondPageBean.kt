/*
 * Top-level response wrapper; the view model loads this type, and the item builder reads its data.
 */
package com.xx.reader.secondpage

import com.xx.reader.common.IgnoreProguard

class XXSecondPageBean : IgnoreProguard() {
    var data: XXSecondPageDataBean? = null
}
