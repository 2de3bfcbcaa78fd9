/*
 * Wraps a lambda as a ReaderIOTask and runs it after super.run().
 */
package com.xx.reader.net

import com.ixlefen.component.task.ordinal.ReaderIOTask

class NetIoTask(val block: () -> Unit) : ReaderIOTask() {
    override fun run() {
        super.run()
        block()
    }
}
