/*
 * Serializable share payload with a color, share item and screenshot path.
 */
package com.xx.reader.ugc.role.bean

import java.io.Serializable

data class RoleShareBean(
    var color: Int? = null,
    var shareItem: ShareItem? = ShareItem(),
    var screenshotPath: String? = null
) : Serializable
