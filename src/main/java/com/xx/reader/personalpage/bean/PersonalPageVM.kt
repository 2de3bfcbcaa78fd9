/*
 * Loads the personal page for a given guid and exposes it through LiveData, with loadState moving
 * from Loading to Success or Fail.
 */
package com.xx.reader.personalpage.bean

import androidx.lifecycle.LifecycleCoroutineScope
import androidx.lifecycle.MutableLiveData
import com.qq.reader.component.logger.Logger
import com.xx.reader.appconfig.ServerUrl
import com.xx.reader.mvvm.BaseViewModel
import com.xx.reader.mvvm.LoadState
import com.xx.reader.net.NetReq
import kotlinx.coroutines.launch

class PersonalPageVM : BaseViewModel() {

    private val tag = "PersonalPageVM"

    val personalInfoLiveData = MutableLiveData<PersonalInfo>()

    /**
     * Runs in the caller's lifecycle scope, so the load is cancelled when that lifecycle is
     * destroyed; each call starts a new request.
     */
    fun loadData(scope: LifecycleCoroutineScope, currentGuid: String) {
        scope.launch {
            loadState.value = LoadState.Loading()
            val url = ServerUrl.PersonalPage.getPageUrl + "?currentGuid=" + currentGuid
            val response = NetReq(PersonalInfo::class.java)
                .setUrl(url).loadSuspend()
            Logger.i(tag, "current thread ${Thread.currentThread().name} $response")
            val personalInfo = response.data as? PersonalInfo
            // loadState is set before the data, so its observers see Success or Fail before
            // personalInfoLiveData changes. On failure the data is cleared to null.
            if (personalInfo == null) {
                loadState.value = LoadState.Fail()
                personalInfoLiveData.value = null
            } else {
                loadState.value = LoadState.Success()
                personalInfoLiveData.value = personalInfo as PersonalInfo
            }
        }
    }
}
