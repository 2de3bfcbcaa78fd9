/*
 * Wraps a nullable code, message and BookShelfData payload, each null by default.
 */
package com.xx.reader.newuser.data

import com.xx.reader.common.IgnoreProguard

class XXBookShelfResponse(var code: Int? = null, var msg: String? = null, var data: BookShelfData? = null) : IgnoreProguard()
