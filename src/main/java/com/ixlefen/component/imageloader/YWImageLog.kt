/*
 * Holds one optional, process-wide Logger; @Volatile makes reassignment visible across threads.
 */
package com.ixlefen.component.imageloader

object YWImageLog {

    @Volatile
    var logger: Logger ? =null


    interface Logger {

        fun d(message : String)

        fun e(message : String)
    }

}
