/*
 * Wraps a navigation reply: a status code, a message and optional NavigateData, all nullable.
 */
package com.xx.reader.newuser.data

import com.xx.reader.common.IgnoreProguard

class XXNavigateResponse (
var code: Int? = null,
var msg: String? = null,
var data: NavigateData? = null,
): IgnoreProguard()
