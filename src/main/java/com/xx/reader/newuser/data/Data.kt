/*
 * Payload of XXAllFreeResponse: a nullable status and pop-up configuration.
 */
package com.xx.reader.newuser.data

import com.xx.reader.common.IgnoreProguard

class Data : IgnoreProguard() {
    val status: Int? = null
    val popConfig: PopConfig? = null
}
