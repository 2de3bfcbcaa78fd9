package com.xx.reader.main.usercenter.decorate.readbackground.bean

import java.io.Serializable

/**
 * The text field here is message, not msg as in the other responses.
 */
class XXReadBackgroundResponse : Serializable {
    var code: Int? = 0
    var message: String? = ""
    var data: XXReadBackgroundDataBean? = XXReadBackgroundDataBean()
}
