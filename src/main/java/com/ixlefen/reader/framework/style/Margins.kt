/*
 * Immutable four-side margins; the get* methods return the same values as the matching properties.
 */
package com.ixlefen.reader.framework.style

data class Margins(
    val marginLeft: Int,
    val marginTop: Int,
    val marginRight: Int,
    val marginBottom: Int
) {
    fun getBottomMargin(): Int = marginBottom

    fun getLeftMargin(): Int = marginLeft

    fun getRightMargin(): Int = marginRight

    fun getTopMargin(): Int = marginTop
}
