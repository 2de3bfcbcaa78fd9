/*
 * Backs the profile history page: page items come from a Zebra pipeline, and an edit mode with a
 * set of selected ids is kept alongside. Selection changes mutate one HashSet and post that same
 * set object to selectedIdsLiveData, so observers read the live set rather than a snapshot.
 * enterEditMode clears the selection before turning edit mode on, while exitEditMode leaves the
 * selection as it is.
 */
package com.xx.reader.bookshelf.viewmodel

import android.os.Bundle
import androidx.lifecycle.MutableLiveData
import com.qq.reader.pageframe.BasePageFrameViewModel
import com.qq.reader.pageframe.define.LoadSignal
import com.xx.reader.bookshelf.XXProfileHistoryLoader
import com.xx.reader.bookshelf.XXProfileHistoryPageItemBuilder
import com.xx.reader.bookshelf.model.XXProfileHistoryPageBean
import com.ixlefen.reader.zebra.Zebra
import com.ixlefen.reader.zebra.ZebraLiveData

class XXProfileHistoryPageViewModel : BasePageFrameViewModel() {

    // 定义一个 LiveData 来管理编辑模式的状态
    private var editMode = MutableLiveData(false)

    // 维护一个 HashSet 来存储选中项的 ID
    private val selectedIds = HashSet<Long>()

    // 定义一个 LiveData 来通知 UI 更新
    private val selectedIdsLiveData: MutableLiveData<Set<Long>> = MutableLiveData(selectedIds)

    override fun loadLiveData(params: Bundle):ZebraLiveData {
        return Zebra.with(XXProfileHistoryPageBean::class.java)
            .loader(XXProfileHistoryLoader())
            .itemBuilder(XXProfileHistoryPageItemBuilder())
            .load(LoadSignal.getSignal(params))
    }

    // 函数：选中或取消选中某个项目
    fun toggleSelection(id: Long) {
        // Toggling the same id twice leaves the set as it started; for example, 5 is added and
        // then removed.
        if (selectedIds.contains(id)) {
            selectedIds.remove(id)
        } else {
            selectedIds.add(id)
        }
        // 通知 UI 更新
        selectedIdsLiveData.postValue(selectedIds)
    }

    // 函数：进入编辑模式
    fun enterEditMode() {
        selectedIds.clear()
        editMode.postValue(true)
    }

    // 函数：退出编辑模式
    fun exitEditMode() {
        editMode.postValue(false)
    }

    // 获取已选中的项目的 ID
    fun getSelectedIds(): Collection<Long> {
        // Returns the backing set itself, so it changes with later selections.
        return selectedIds
    }

    // 获取 LiveData 对象来观察数据
    fun getSelectedIdsLiveData(): MutableLiveData<Set<Long>> {
        return selectedIdsLiveData
    }

    // 获取 LiveData 对象来观察编辑模式的状态
    fun getEditModeLiveData(): MutableLiveData<Boolean> {
        return editMode
    }

    // 设置选中的 ID
    fun setSelectedIds(cbids: Set<Long>) {
        selectedIds.clear()
        // Duplicates in cbids collapse into one entry in the set.
        selectedIds.addAll(cbids)
        selectedIdsLiveData.postValue(selectedIds)
    }

    // 清除选择
    fun clearSelection() {
        selectedIds.clear()
        selectedIdsLiveData.postValue(selectedIds)
    }

    companion object {
    }
}
