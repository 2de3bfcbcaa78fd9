/*
 * Loads the profile reading-history records from XXProfileHistoryHandle on a background IO task
 * and delivers them through a ZebraLiveData. The records are wrapped in a page bean and stored on
 * the zebra, which is then told its data has loaded. The zebra is then posted inside an
 * ObserverEntity with state 0.
 */
package com.xx.reader.bookshelf

import com.xx.reader.bookshelf.db.XXProfileHistoryHandle
import com.xx.reader.bookshelf.model.XXProfileHistoryPageBean
import com.ixlefen.component.task.ReaderTaskHandler
import com.ixlefen.component.task.ordinal.ReaderIOTask
import com.ixlefen.reader.zebra.Zebra
import com.ixlefen.reader.zebra.ZebraLiveData
import com.ixlefen.reader.zebra.loader.ILoader
import com.ixlefen.reader.zebra.loader.ObserverEntity

class XXProfileHistoryLoader : ILoader<XXProfileHistoryPageBean> {
    override fun loadData(zebra: Zebra<XXProfileHistoryPageBean>): ZebraLiveData {
        val liveData = ZebraLiveData()
        ReaderTaskHandler.getInstance().addTask(object : ReaderIOTask(){
            override fun run() {
                super.run()
                val list = XXProfileHistoryHandle.getInstance().getRecords()
                val loadResult = ObserverEntity<XXProfileHistoryPageBean>()
                val history = XXProfileHistoryPageBean()
                history.records = list
                // The data is set before onDataLoaded and before posting, so observers receive an
                // already filled zebra.
                zebra.data = history
                zebra.onDataLoaded()
                loadResult.zebra = zebra
                loadResult.state = 0
                liveData.postValue(loadResult)
            }
        })
        // The LiveData is returned at once with no value; a value arrives only after the queued
        // task runs.
        return liveData
    }
}
