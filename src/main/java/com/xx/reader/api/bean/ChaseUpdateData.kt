/*
 * Wraps an optional ChaseUpdate giving the total days of following updates.
 */
package com.xx.reader.api.bean

import java.io.Serializable

class ChaseUpdateData : Serializable {
    var chaseUpdate :ChaseUpdate? = null
    data class ChaseUpdate(
        var totalDay:Int // 总的追更天数（自然天）
    ): Serializable
}
