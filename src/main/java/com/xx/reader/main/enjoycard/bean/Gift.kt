/*
 * Pairs an optional type code with display text; both default to null.
 */
package com.xx.reader.main.enjoycard.bean

import com.xx.reader.common.IgnoreProguard

data class Gift(
    val type: Int? = null,
    val text: String? = null,
):IgnoreProguard()
