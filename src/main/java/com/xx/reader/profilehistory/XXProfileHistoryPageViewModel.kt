/*
 * Drives the history page: loadData connects the history loader and the item builder into a Zebra
 * load. The view model also holds the edit-mode flag and the set of selected book ids, which every
 * row bound in the same activity shares. Every selection change posts the same mutable set to a
 * LiveData, so its observers receive the live set itself rather than a snapshot.
 */
package com.xx.reader.profilehistory

import android.os.Bundle

import androidx.lifecycle.MutableLiveData

import com.qq.reader.pageframe.BasePageFrameViewModel
import com.qq.reader.pageframe.define.LoadSignal
import com.ixlefen.reader.zebra.Zebra
import com.ixlefen.reader.zebra.ZebraLiveData

import java.util.HashSet

class XXProfileHistoryPageViewModel : BasePageFrameViewModel() {
    override fun loadData(params: Bundle): ZebraLiveData {
        return Zebra.with(XXProfileHistoryPageBean::class.java)
            .loader(XXProfileHistoryLoader())
            .itemBuilder(XXProfileHistoryPageItemBuilder())
            .load(LoadSignal.getSignal(params))
    }

    val editMode: MutableLiveData<Boolean> = MutableLiveData(false)

    private val selectedCbids: MutableSet<Long> = HashSet()

    private val selectedCbidsLiveData = MutableLiveData<Set<Long>>(selectedCbids)

    fun toggle(bookId: Long)  {
        if (selectedCbids.contains(bookId)) selectedCbids.remove(bookId)
        else selectedCbids.add(bookId)
        selectedCbidsLiveData.postValue(selectedCbids)
    }

    fun enterEditMode() {
        // Clearing before posting true means the rows rebound by their observers show every book
        // as unselected.
        selectedCbids.clear()
        editMode.postValue(true)
    }

    fun exitEditMode() {
        // Exiting keeps the current selection; the selection is cleared only on the next entry or
        // by clearSelection.
        editMode.postValue(false)
    }

    fun getSelectedCbids(): MutableCollection<Long> {
        // This returns the backing set itself, not a copy.
        return selectedCbids
    }

    fun getSelectedCbidsLiveData(): MutableLiveData<Set<Long>> {
        return selectedCbidsLiveData
    }

    fun setSelectedCbids(cbids: Set<Long>) {
        selectedCbids.clear()
        selectedCbids.addAll(cbids)
        selectedCbidsLiveData.postValue(selectedCbids)
    }

    fun clearSelection() {
        selectedCbids.clear()
        selectedCbidsLiveData.postValue(selectedCbids)
    }

    companion object
}
