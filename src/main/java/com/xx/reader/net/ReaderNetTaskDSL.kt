package com.xx.reader.net

import com.ixlefen.component.task.ReaderTaskHandler
import com.ixlefen.component.task.ordinal.ReaderNetTask

/**
 * Queues the block as a network task; super.run() happens first.
 */
fun ReaderTaskHandler.addNetTask(block: () -> Unit) {
    addTask(object : ReaderNetTask() {
        override fun run() {
            super.run()
            block()
        }
    })
}
