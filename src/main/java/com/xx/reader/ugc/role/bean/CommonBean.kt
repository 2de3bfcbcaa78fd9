package com.xx.reader.ugc.role.bean

import com.xx.reader.common.IgnoreProguard
import java.io.Serializable

/**
 * The server's plain answer to a report that returns no data: code (0 is success) and msg.
 */
class CommonBean(
    var code: Int = -1,
    var msg: String? = null
) : IgnoreProguard(), Serializable
