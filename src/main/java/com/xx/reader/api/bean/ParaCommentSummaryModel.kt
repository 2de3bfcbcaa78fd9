/*
 * Serializable per-paragraph comment summary where only paragraphOffset is required, count
 * defaults to zero and both flags to false.
 */
package com.xx.reader.api.bean

import java.io.Serializable

data class ParaCommentSummaryModel(var paragraphOffset: Int,
                                   var count: Int = 0,
                                   var roleAppear: Boolean = false,
                                   var drawnSoVisible: Boolean = false) : Serializable
