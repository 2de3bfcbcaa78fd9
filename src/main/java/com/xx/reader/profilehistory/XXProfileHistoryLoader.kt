/*
 * Loads the browsing-history records in a task run through ReaderTaskHandler and hands them to a
 * Zebra page, returning a ZebraLiveData that carries the result.
 */
package com.xx.reader.profilehistory

import com.xx.reader.net.runTask
import com.ixlefen.component.task.ReaderTaskHandler
import com.ixlefen.reader.zebra.Zebra
import com.ixlefen.reader.zebra.ZebraLiveData
import com.ixlefen.reader.zebra.loader.ILoader
import com.ixlefen.reader.zebra.loader.ObserverEntity

/**
 * loader 目的是把数据适配成zebra可以理解的数据
 */
class XXProfileHistoryLoader : ILoader<XXProfileHistoryPageBean> {
    override fun loadData(zebra: Zebra<XXProfileHistoryPageBean>): ZebraLiveData {
        var observeEntityLiveData = ZebraLiveData()
        // The LiveData is returned at once and stays empty until the task posts. The zebra gets
        // its data and onDataLoaded before the entity is posted, so observers receive a filled
        // page.
        ReaderTaskHandler.getInstance().runTask {
            val records = XXProfileHistoryHandle.getInstance().getRecords()
            val observerEntity = ObserverEntity<XXProfileHistoryPageBean>()
            val pageBean = XXProfileHistoryPageBean()
            pageBean.records = records
            zebra.setData(pageBean)
            zebra.onDataLoaded()
            observerEntity.zebra = zebra
            observerEntity.state = 0
            observeEntityLiveData.postValue(observerEntity)
        }
        return observeEntityLiveData
    }

}
