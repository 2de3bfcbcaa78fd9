/*
 * Serializable envelope for a network result holding a code, a message and typed data. create
 * fills code and msg and leaves data null.
 */
package com.xx.reader.common

import java.io.Serializable

class NetResult<T> :Serializable {

    var code:Int? = 0

    var msg:String? = null

    var data:T? = null

    override fun toString(): String {
        return "NetResult(code=$code, msg=$msg, data=$data)"
    }

    companion object {
        fun <T> create(code:Int, msg:String?): NetResult<T> {
            val result = NetResult<T>()
            result.code = code
            result.msg = msg
            return result
        }
    }

}
