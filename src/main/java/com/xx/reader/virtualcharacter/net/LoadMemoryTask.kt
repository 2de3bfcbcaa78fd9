/*
 * Loads a saved memory book into a room; both IDs go in the query string, e.g.
 * ?roomId=r1&memoryBookId=m2.
 */
package com.xx.reader.virtualcharacter.net

import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask

/**
 * 加载存档
 */
class LoadMemoryTask(roomId: String, memoryBookId: String, listener: ReaderJSONNetTaskListener?) :
    ReaderProtocolJSONTask(listener) {
    
    init {
        this.mUrl = VCServerUrl.loadMemoryBookUrl + "?roomId=${roomId}&memoryBookId=${memoryBookId}"
    }

}
