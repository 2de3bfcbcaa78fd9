/*
 * Asks the server whether new messages exist and republishes the answer in hasNewMsgLiveData,
 * which holds either the response data or null.
 */
package com.xx.reader.main.usercenter.mymsg.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.xx.reader.appconfig.ServerUrl
import com.xx.reader.main.usercenter.mymsg.entity.HasNewMsgResponse
import com.xx.reader.utils.XXNetworkTask
import kotlinx.coroutines.launch

class XXMyMsgTabViewModel: ViewModel() {
    val hasNewMsgLiveData: MutableLiveData<HasNewMsgResponse?> = MutableLiveData<HasNewMsgResponse?>()
    fun checkHasNewMsg() {
        viewModelScope.launch {
            val url = ServerUrl.MsgCenter.hasNewUrl
            val checkHasNewMsgTask = XXNetworkTask<Any, HasNewMsgResponse>(url, HasNewMsgResponse::class.java)
            val build = checkHasNewMsgTask.execute()
            build.observeForever {
                // A null response or any nonzero code posts null; code 0 posts it.data, which may
                // itself be null.
                if (it == null || it.code != 0) {
                    hasNewMsgLiveData.postValue(null)
                    return@observeForever
                }
                hasNewMsgLiveData.postValue(it.data)
            }
        }
    }
}
