/*
 * Fetches a book's role list inside a caller-supplied lifecycle scope and publishes it through
 * roleInfo, moving the inherited loadState from Loading to Success or Fail around the request.
 */
package com.xx.reader.ugc.role.bean

import androidx.lifecycle.LifecycleCoroutineScope
import androidx.lifecycle.MutableLiveData

import com.qq.reader.component.logger.Logger
import com.xx.reader.api.bean.BookRolesInfo
import com.xx.reader.appconfig.ServerUrl
import com.xx.reader.mvvm.BaseViewModel
import com.xx.reader.mvvm.LoadState
import com.xx.reader.net.NetReq

import kotlinx.coroutines.launch

class RoleListVM : BaseViewModel() {
    private val logTag = "PersonalPageVM"
    private val roleInfoData = MutableLiveData<BookRolesInfo?>()

    /**
     * Returns the same backing LiveData, typed as mutable, so outside code can also write to it.
     */
    val roleInfo: MutableLiveData<BookRolesInfo?>
        get() = roleInfoData

    fun loadMainData(scope: LifecycleCoroutineScope, cbid: String) {
        scope.launch {
            // Set before the suspending request so observers can show progress while it runs.
            loadState.value = LoadState.Loading()
            val listReq =
                NetReq<BookRolesInfo>(BookRolesInfo::class.java).setUrl(ServerUrl.Role.roleListUrl + "?cbid=" + cbid)
                    .loadSuspend()
            Logger.i(logTag, "current thread " + Thread.currentThread().name + " " + listReq)
            val roleInfo = listReq.data
            // A response without data counts as failure, and roleInfo is reset to null so roles
            // from an earlier load are not left showing.
            if (roleInfo == null) {
                loadState.value = LoadState.Fail()
                roleInfoData.value = null
            } else {
                loadState.value = LoadState.Success()
                roleInfoData.value = roleInfo
            }
        }

    }
}
