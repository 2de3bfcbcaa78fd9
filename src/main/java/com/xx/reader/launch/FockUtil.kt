/*
 * Fetches a key pool over the network and uses it to unlock byte data through the Fock library.
 * requestFockKey queues a network task and then blocks the calling thread on a local lock for at
 * most 200 ms. The task's callback parses the reply into FockResponse, passes fkp and version to
 * Fock.addKeypool, records them in the map it returns, and wakes the waiting thread. unFockData
 * calls Fock.unlockData, and when the key pool is missing it calls requestFockKey and retries. It
 * keeps count of the retries so that it gives up after three.
 */
package com.xx.reader.launch

import android.os.Looper
import com.google.gson.Gson
import com.qq.reader.component.logger.Logger
import com.xx.reader.appconfig.ServerUrl
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolTask
import com.ixlefen.component.task.ReaderTaskHandler
import com.ixlefen.component.task.ordinal.ReaderNetTask
import com.ixlefen.fock.Fock
import java.io.Serializable

object FockUtil {

    private val TAG = "FockUtil"

    /**
     * Gson target for the key reply. Only a reply with code 0 and non-null data is taken as a key.
     */
    class FockResponse : Serializable {
        var code: Int = 0
        var msg: String? = null
        var data: FockKey? = null

        /**
         * version becomes the map key in requestFockKey's result and fkp becomes the value; both
         * are also handed to Fock.addKeypool.
         */
        data class FockKey(
                var version: String? = null,
                var fkp: String? = null
        ) : Serializable
    }

    /**
     * Returns a map with at most one entry, version to fkp. It is empty when the request fails,
     * the reply is rejected, or no reply arrives within the 200 ms wait.
     */
    fun requestFockKey(): Map<String, String> {
        val mainThread = Looper.getMainLooper().thread
        // This check only logs; the call still goes on and blocks the main thread for up to 200
        // ms.
        if (mainThread == Thread.currentThread()) {
            Logger.e(TAG, "requestFockKey invoked in main thread.", true)
        }
        Logger.i(TAG, "requestFockKey invoked.", true)

        // Written by the callback while it holds lock, and read by this thread after the wait
        // ends.
        val keyMap: MutableMap<String, String> = mutableMapOf()
        val lock = Object()
        val task: ReaderNetTask = ReaderProtocolJSONTask(object : ReaderJSONNetTaskListener {
            override fun onConnectionError(task: ReaderProtocolTask?, e: Exception?) {
                Logger.e(TAG, "requestFockKey onConnectionError failed ${e?.message}", true)
                // Wakes the waiting thread at once on error, so it returns an empty map instead of
                // waiting out the timeout.
                synchronized(lock) {
                    lock.notifyAll()
                }
            }

            override fun onConnectionRecieveData(task: ReaderProtocolTask?, data: String?, packetId: Long) {
                synchronized(lock) {
                    if (data != null) {
                        try {
                            // Parse errors are caught and printed. notifyAll below still runs
                            // because it sits outside the try.
                            val fockResponse = Gson().fromJson(data, FockResponse::class.java)
                            if (fockResponse != null && fockResponse.code == 0 && fockResponse.data != null) {
                                Logger.i(TAG, "requestFockKey onConnectionRecieveData version = ${fockResponse.data?.version}.", true)
                                Fock.addKeypool(fockResponse.data?.fkp, fockResponse.data?.version)
                                keyMap[fockResponse.data?.version ?: ""] = fockResponse.data?.fkp ?: ""
                            } else {
                                Logger.e(TAG, "requestFockKey onConnectionRecieveData failed 2.", true)
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    } else {
                        Logger.e(TAG, "requestFockKey onConnectionRecieveData failed 1.", true)
                    }
                    lock.notifyAll()
                }
            }
        })
        // The uk query parameter carries Fock.currentUserKey().
        task.url = ServerUrl.Launch.downloadFkpUrl + "?uk=${Fock.currentUserKey()}"
        ReaderTaskHandler.getInstance().addTask(task)
        synchronized(lock) {
            // Returns when notified or after 200 ms, whichever comes first. On timeout the method
            // returns whatever keyMap holds at that moment.
            lock.wait(200)
        }
        Logger.i(TAG, "requestFockKey finish.keyMap size = ${keyMap.size} ", true)
        return keyMap
    }


    /**
     * Returns the unlocked bytes, or an empty array on any failure. Trace with a key pool that
     * stays missing: retryCount 0, 1 and 2 each try to unlock and then fetch keys; the call with 3
     * returns empty. That makes three unlock attempts and three key requests.
     */
    fun unFockData(bytes: ByteArray?, version: String?, retryCount: Int = 0): ByteArray {
        if (retryCount >= 3) {
            Logger.e(TAG, "unFockData failed. retry count exceed 3...", true)
            return ByteArray(0)
        }
        // Null input is rejected without calling Fock at all.
        if (bytes == null || version == null) {
            Logger.e(TAG, "unFockData failed.", true)
            return ByteArray(0)
        }
        val fockResult = Fock.unlockData(bytes, version)
        if (fockResult.status == Fock.FockResult.STATUS_SUCCESS) {
            Logger.i(TAG, "unFockData STATUS_SUCCESS.", true)
            return fockResult.data
        }
        // Only this status triggers a key fetch and a retry with retryCount + 1. Any other failed
        // status falls through and returns an empty array.
        if (fockResult.status == Fock.FockResult.STATUS_MISSING_KEY_POOL) {
            Logger.i(TAG, "unFockData STATUS_MISSING_KEY_POOL. retry...", true)
            requestFockKey()
            // 重新请求一次key
            return unFockData(bytes, version, retryCount + 1)
        }
        Logger.i(TAG, "unFockData failed. fockResult.status = ${fockResult.status}", true)
        return ByteArray(0)
    }
}
