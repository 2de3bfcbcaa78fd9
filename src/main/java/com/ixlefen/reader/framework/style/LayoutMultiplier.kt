/*
 * Immutable holder for five float multipliers, with data-class equality and copy.
 */
package com.ixlefen.reader.framework.style

data class LayoutMultiplier(
    val lineSpacingMultiplier: Float,
    val paragraphSpacingMultiplier: Float,
    val singleLineSpacingMultiplier: Float,
    val titleSpacingMultiplier: Float,
    val titleMultiplier: Float
)
