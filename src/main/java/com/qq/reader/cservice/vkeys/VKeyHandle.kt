/*
 * Process-wide holder for server-issued key values kept in a JSON object in user config.
 * getVKeyValue reads that object, while getValueListFormServer queues a network task whose
 * listener writes a non-empty key and value into the same object. A value therefore becomes
 * readable only after that task's response arrives.
 */
package com.qq.reader.cservice.vkeys

import com.qq.reader.appconfig.Config
import com.qq.reader.appconfig.OldServerUrl
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask
import com.ixlefen.component.task.ReaderTaskHandler

class VKeyHandle private constructor(){

    companion object {
        private var instance: VKeyHandle? = null

        /**
         * Creates the single instance on first access and returns that same instance afterwards,
         * so it is never null despite the nullable type.
         */
        val instancel: VKeyHandle?
            get() {
                if (instance == null) {
                    instance = VKeyHandle()
                }
                return instance
            }
    }

    fun getVKeyValue(key: String): String {
        // Yields an empty string when the key has never been stored.
        return Config.UserConfig.e0().optString(key , "").toString()
    }

    /** Asks the server for the key's value; the answer is stored where getVKeyValue reads it. */
    fun getValueListFormServer(key: String) {
        ReaderTaskHandler.getInstance().addTask(GetVKeyTask(VKeyHandleGetValueListFormServerUpload1(), key))
    }

    inner class GetVKeyTask(listener: ReaderJSONNetTaskListener?, key: String) : ReaderProtocolJSONTask(listener) {
        init {
            mUrl = OldServerUrl.Y2 + "key=" + key
        }
    }

}
