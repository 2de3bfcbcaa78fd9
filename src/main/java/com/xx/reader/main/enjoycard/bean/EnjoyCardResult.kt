/*
 * Wraps an EnjoyCardBean under data, which is null when absent.
 */
package com.xx.reader.main.enjoycard.bean

import com.xx.reader.common.IgnoreProguard

data class EnjoyCardResult(
    val data: EnjoyCardBean?=null,
): IgnoreProguard()
