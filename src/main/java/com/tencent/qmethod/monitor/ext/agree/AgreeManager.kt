/*
 * Fills user-agreement records with a user ID, a user type (2 for guests, 1 for logged-in
 * accounts) and the organization ID, then passes them to AgreeReporter, along with account
 * unregister and app-version-update events. Records that must wait for login are merged into one
 * persisted list, reported under the account given to updateAccount, and then the list is emptied.
 * A second persisted JSON object remembers the last account and the app version last seen for each
 * account, so the update event goes out once per account and version. Most storage reads, writes
 * and version checks run as tasks posted to DefaultThreadHandler. initWithOrganizationId sets the
 * ID stamped on later reports and is the only place the saved JSON is loaded.
 */
package com.tencent.qmethod.monitor.ext.agree

import com.tencent.qmethod.monitor.PMonitor
import com.tencent.qmethod.monitor.report.base.meta.ReportBaseInfo
import com.tencent.qmethod.pandoraex.api.PandoraEx
import com.tencent.qmethod.pandoraex.api.PandoraExStorage
import com.tencent.qmethod.pandoraex.core.DefaultThreadHandler
import com.tencent.qmethod.pandoraex.core.PLog
import org.json.JSONException
import org.json.JSONObject

/**
 * 监管平台对接，用户协议数据上报。
 */
internal object AgreeManager {
    const val TAG = "AgreeManager"
    /**
     * Storage key for the list of records waiting for login; it is a separate constant from TAG
     * even though the strings match.
     */
    private const val SAVE_KEY_PENDING_REPORT_AFTER_LOGIN = "AgreeManager"
    private const val SAVE_KEY_LAST_USER_AND_REPORTED_VERSION = "AgreeManager_AppVer"

    private const val KEY_LAST_USER = "lastUser"

    /**
     * 例: { "lastUser": "10000", "10000": "2.0.5.000", "10001": "2.0.5.000" , "10002": "3.1.2.010"}
     */
    private var lastUserAppInfo = JSONObject()

    /**
     * 监管分配的监管平台分配的机构 ID
     */
    private var organizationId = ""

    /**
     * 账号注销
     */
    private const val AGREE_EVENT_ACCOUNT_UNREGISTER = 1

    /**
     * 版本更新派发
     */
    private const val AGREE_EVENT_ACCOUNT_UPDATE_APP_VERSION = 2

    /**
     * 未授权访客用户上报用户协议信息
     */
    internal fun reportGuest(
        guestId: String,
        it: AgreeRecord,
    ) {
        // The record passed in is changed in place before it is reported.
        it.userId = guestId
        it.userType = 2
        it.organizationId = organizationId
        AgreeReporter.reportAgreeRecord(it)
    }

    /**
     * 登录用户上报用户协议信息
     */
    internal fun reportAccount(
        account: String,
        it: AgreeRecord,
    ) {
        it.userId = account
        it.userType = 1
        it.organizationId = organizationId
        AgreeReporter.reportAgreeRecord(it)
    }

    /**
     * 登录后再上报的用户协议，先加入缓存
     */
    internal fun reportAccountAfterLogin(it: AgreeRecord) {
        val agreeList = listOf(it)
        addAgreeList(agreeList)
    }

    /**
     * 新增用户协议数据，并缓存
     */
    private fun addAgreeList(agreeList: List<AgreeRecord>) {
        DefaultThreadHandler.getDefaultThreadHandler().post(
            Runnable {
                // Duplicates are dropped by AgreeRecord's own equality, and the saved order
                // follows set iteration, not insertion.
                val finalList = hashSetOf<AgreeRecord>()
                finalList.addAll(agreeList)
                // Returns null when nothing is stored, in which case only the new records are
                // saved.
                val agreeList = loadAgreeList()
                agreeList?.let {
                    finalList.addAll(agreeList)
                }
                // Writes over the whole stored list with the merged set.
                PandoraExStorage.save(PandoraEx.getApplicationContext(), SAVE_KEY_PENDING_REPORT_AFTER_LOGIN, finalList.toList())
            }
        )
    }

    /**
     * 清空用户协议数据缓存
     */
    internal fun clearAgreeList() {
        // Posted like addAgreeList, so the clear happens later, not during the call.
        DefaultThreadHandler.getDefaultThreadHandler().post(
            Runnable {
                PandoraExStorage.save(
                    PandoraEx.getApplicationContext(),
                    SAVE_KEY_PENDING_REPORT_AFTER_LOGIN,
                    emptyList<AgreeRecord>()
                )
            }
        )
    }

    /**
     * 加载用户协议数据
     */
    internal fun loadAgreeList(): List<AgreeRecord>? {
        // Runs on the caller's thread, unlike the writes, which are posted.
        return PandoraExStorage.getList(
            PandoraEx.getApplicationContext(),
            SAVE_KEY_PENDING_REPORT_AFTER_LOGIN,
            AgreeRecord::class.java
        )
    }

    /**
     * 上报账号注销事件
     */
    fun reportUnRegisterAccount(accountId: String) {
        // Sent straight away with event code 1, without any version check.
        AgreeReporter.reportAgreeEvent(accountId, AGREE_EVENT_ACCOUNT_UNREGISTER)
    }

    /**
     * 判断账号的版本是否更新
     *
     * true 更新了
     * false 没更新
     */
    internal fun isAccountAppVersionUpdated(account: String, appVersion: String): Boolean {
        val oldAccount = lastUserAppInfo.optString(KEY_LAST_USER, "")
        if (PMonitor.config.debug) {
            PLog.i(TAG, "oldAccount=$oldAccount newAccount=$account")
        }
        if (oldAccount != account) {
            // An account switch is saved even when the version turns out to be unchanged.
            lastUserAppInfo.put(KEY_LAST_USER, account)
            saveAccountUseAppInfo()
        }
        val oldVersion = lastUserAppInfo.optString(account, "")
        if (PMonitor.config.debug) {
            PLog.i(TAG, "account=$account oldVersion=$oldVersion newVersion=$appVersion")
        }
        if (oldVersion == appVersion) {
            // 没有更新
            return false
        }
        lastUserAppInfo.put(account, appVersion)
        saveAccountUseAppInfo()
        // 更新了
        return true
    }

    private fun loadLastAccountUseAppInfo() {
        DefaultThreadHandler.getDefaultThreadHandler().post(
            Runnable {
                val saved = PandoraExStorage.getString(
                    PandoraEx.getApplicationContext(),
                    SAVE_KEY_LAST_USER_AND_REPORTED_VERSION
                )
                if (!saved.isNullOrEmpty()) {
                    try {
                        // If parsing fails, the current object is kept.
                        lastUserAppInfo = JSONObject(saved)
                    } catch (e: JSONException) {
                        PLog.e(TAG, "lastUserAppInfo parse failed")
                    }
                }
            }
        )
    }

    private fun saveAccountUseAppInfo() {
        // Runs on the calling thread; in the shown paths that is inside a posted task.
        PandoraExStorage.save(PandoraEx.getApplicationContext(), SAVE_KEY_LAST_USER_AND_REPORTED_VERSION, lastUserAppInfo.toString())
    }

    /**
     * 设置 监管平台机构 ID
     */
    fun initWithOrganizationId(organizationId: String) {
        this.organizationId = organizationId
        loadLastAccountUseAppInfo()
    }

    /**
     * 更新当前账号
     */
    fun updateAccount(account: String) {
        DefaultThreadHandler.getDefaultThreadHandler().post(
            Runnable {
                // 上报登录前缓存的用户协议
                val pendingList = loadAgreeList()
                if (!pendingList.isNullOrEmpty()) {
                    // Each pending record gets this account as userId, userType 1 and the current
                    // organization ID.
                    pendingList.forEach { reportAccount(account, it) }
                    // The cache is cleared here, before any later queued task runs.
                    PandoraExStorage.save(
                        PandoraEx.getApplicationContext(),
                        SAVE_KEY_PENDING_REPORT_AFTER_LOGIN,
                        emptyList<AgreeRecord>()
                    )
                }
            }
        )
        // 检查该账号的版本是否更新
        reportAccountAppVersionIfUpdated(account)
    }

    /**
     * 创建一个用户协议
     */
    fun createAgreeRecord(): AgreeRecord = AgreeRecord()

    /**
     * 上报账号版本更新
     */
    internal fun reportAccountAppVersionIfUpdated(lastAccount: String?) {
        DefaultThreadHandler.getDefaultThreadHandler().post(
            Runnable {
                // A null or empty account ends the task before any state is read or changed.
                if (lastAccount == null || lastAccount.isEmpty()) {
                    PLog.e(TAG, "lastAccount is empty")
                    return@Runnable
                }
                val currentAppVersion = ReportBaseInfo.userMeta.appVersion
                // The literal "unknown" means no app version has been set. Nothing is recorded in
                // that case, so a later call can still report the update.
                if ("unknown" == currentAppVersion) {
                    PLog.e(TAG, "currentAppVersion is unset")
                    return@Runnable
                }
                if (!isAccountAppVersionUpdated(lastAccount, currentAppVersion)) {
                    // 没有更新
                    return@Runnable
                }
                // Reached only the first time this account is seen with this app version.
                AgreeReporter.reportAgreeEvent(lastAccount, AGREE_EVENT_ACCOUNT_UPDATE_APP_VERSION)
            }
        )
    }
}
