/*
 * Loads a role's page data from the server and exposes it as LiveData, and sends like and unlike
 * requests. The four load methods share one pattern: each launches on a caller-supplied lifecycle
 * scope, sets the inherited loadState to Loading, then to Success or Fail, and publishes the data
 * or null to its own LiveData. Because they all write the same loadState, running two loads at
 * once leaves it showing whichever finished last. fetchDocumentData returns a new LiveData on each
 * call instead. doLike goes through ReaderTaskHandler and reports back through a callback.
 */
package com.xx.reader.ugc.role.bean

import androidx.lifecycle.LifecycleCoroutineScope
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope

import com.qq.reader.component.logger.Logger
import com.xx.reader.api.bean.role.RoleDocumentBean
import com.xx.reader.api.listener.PostPraiseListener
import com.xx.reader.appconfig.ServerUrl
import com.xx.reader.mvvm.BaseViewModel
import com.xx.reader.mvvm.LoadState
import com.xx.reader.net.NetReq
import com.xx.reader.ugc.task.PostPraiseTask
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolTask
import com.ixlefen.component.task.ReaderTaskHandler

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import org.json.JSONObject

class RolePageVM : BaseViewModel() {
    /**
     * Tag passed to Logger by the two support loads.
     */
    private val tag = "PersonalPageVM"
    /**
     * Set to null when a load fails, so observers get a value on failure as well as on success.
     */
    val mainInfo = MutableLiveData<RoleMainInfo?>()
    val popularityInfo = MutableLiveData<RoleMainInfo?>()
    private val documentData = MutableLiveData<RoleDocumentBean?>()
    val supportInfo = MutableLiveData<RoleSupportBean?>()
    val popularitySupport = MutableLiveData<RoleSupportBean?>()

    fun doLike(cbid: String, ugcId: String, like: Boolean, listener: PostPraiseListener) {
        // Picks the praise type sent to PostPraiseTask: 3 when liking, 4 when unliking.
        val finalType = if (like) 3 else 4
        val task = PostPraiseTask(
            cbid,
            ugcId,
            finalType,
            object : ReaderJSONNetTaskListener {
                override fun onConnectionError(t: ReaderProtocolTask, e: Exception) {
                    // Network failures report code -1 with the exception text, apart from the
                    // server's own codes.
                    listener.onFailed(-1, e.toString())
                }

                override fun onConnectionRecieveData(
                    t: ReaderProtocolTask,
                    str: String,
                    sequence: Long
                ) {
                    val json = JSONObject(str)
                    // optInt gives 0 when "code" is missing, so a body without it counts as
                    // success.
                    val code = json.optInt("code")
                    val msg = json.optString("msg")
                    if (code == 0) {
                        listener.onSuccess()
                    } else {
                        listener.onFailed(code, msg)
                    }
                }
            })
        task.setBussinessType(201)
        ReaderTaskHandler.getInstance().addTask(task)
    }

    /**
     * Each call makes a new LiveData, and the documentData field is never written. The caller must
     * observe the returned object.
     */
    fun fetchDocumentData(roleId: String): LiveData<RoleDocumentBean?> {
        val liveData = MutableLiveData<RoleDocumentBean?>()
        // Runs on the IO dispatcher, so results must be posted with postValue rather than set
        // through value.
        viewModelScope.launch(Dispatchers.IO) {
            val url = ServerUrl.Role.homePageFileTabUrl + "?roleId=$roleId"
            val result = NetReq(RoleDocumentBean::class.java).setUrl(url).loadSuspend()
            // A null result is posted too, so observers can tell the request finished.
            if (result.data == null) {
                liveData.postValue(null)
            } else {
                liveData.postValue(result.data!!)
            }
        }
        return liveData
    }

    /**
     * lifecycleScope runs on the main dispatcher, so value can be set directly after loadSuspend
     * resumes, and the load is cancelled when that lifecycle is destroyed.
     */
    fun loadMainData(scope: LifecycleCoroutineScope, roleId: String) {
        scope.launch {
            loadState.value = LoadState.Loading()
            val url = ServerUrl.Role.homePageUrl + "?roleId=$roleId"
            val result = NetReq(RoleMainInfo::class.java).setUrl(url).loadSuspend()
            if (result.data == null) {
                loadState.value = LoadState.Fail()
                mainInfo.value = null
            } else {
                loadState.value = LoadState.Success()
                mainInfo.value = result.data!!
            }
        }
    }

    /**
     * Calls the same endpoint as loadMainData but writes popularityInfo, so the two observers are
     * updated separately.
     */
    fun loadPopularityData(scope: LifecycleCoroutineScope, roleId: String) {
        scope.launch {
            loadState.value = LoadState.Loading()
            val url = ServerUrl.Role.homePageUrl + "?roleId=$roleId"
            val result = NetReq(RoleMainInfo::class.java).setUrl(url).loadSuspend()
            if (result.data == null) {
                loadState.value = LoadState.Fail()
                popularityInfo.value = null
            } else {
                loadState.value = LoadState.Success()
                popularityInfo.value = result.data!!
            }
        }
    }

    /**
     * Calls the support endpoint and writes popularitySupport, which is kept apart from
     * supportInfo.
     */
    fun loadPopularitySupport(scope: LifecycleCoroutineScope, roleId: String) {
        scope.launch {
            loadState.value = LoadState.Loading()
            val url = ServerUrl.Role.homePageSupportTabUrl + "?roleId=$roleId"
            val result = NetReq(RoleSupportBean::class.java).setUrl(url).loadSuspend()
            // Logs the thread the coroutine resumed on, together with the result.
            Logger.i(tag, "current thread ${Thread.currentThread().name} $result")
            if (result.data == null) {
                loadState.value = LoadState.Fail()
                popularitySupport.value = null
            } else {
                loadState.value = LoadState.Success()
                popularitySupport.value = result.data!!
            }
        }
    }

    /**
     * Same request as loadPopularitySupport, but the result goes to supportInfo.
     */
    fun loadSupport(scope: LifecycleCoroutineScope, roleId: String) {
        scope.launch {
            loadState.value = LoadState.Loading()
            val url = ServerUrl.Role.homePageSupportTabUrl + "?roleId=$roleId"
            val result = NetReq(RoleSupportBean::class.java).setUrl(url).loadSuspend()
            Logger.i(tag, "current thread ${Thread.currentThread().name} $result")
            if (result.data == null) {
                loadState.value = LoadState.Fail()
                supportInfo.value = null
            } else {
                loadState.value = LoadState.Success()
                supportInfo.value = result.data!!
            }
        }
    }

    /**
     * 已查看今日已发送的心心气泡
     */
    fun showedSendHeartBubble(scope: LifecycleCoroutineScope, roleId: String?) {
        scope.launch {
            // Leaves loadState and every LiveData unchanged; only the request to the server
            // happens here.
            val url = ServerUrl.Role.showTodayUrl + "?roleId=$roleId"
            val result = NetReq(CommonBean::class.java).setUrl(url).loadSuspend()
        }
    }

}
