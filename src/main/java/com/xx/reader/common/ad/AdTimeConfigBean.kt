/*
 * Serializable record of one ad id's last show time and expiry, stored as JSON; all fields default
 * to -1.
 */
package com.xx.reader.common.ad

import java.io.Serializable

class AdTimeConfigBean:Serializable {
    var adid:Int = -1
    var time: Long = -1
    var endTime:Long = -1
}
