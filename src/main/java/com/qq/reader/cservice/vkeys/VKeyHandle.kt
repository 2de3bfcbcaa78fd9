package com.qq.reader.cservice.vkeys

import com.qq.reader.appconfig.Config
import com.qq.reader.appconfig.OldServerUrl
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask

class VKeyHandle private constructor(){

    companion object {
        private var instance: VKeyHandle? = null

        /**
         * Created lazily on first access; this is not synchronized, so concurrent first calls may
         * each build an instance.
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
        // A key that has not been stored yet gives "".
        return Config.UserConfig.e0().optString(key , "").toString()
    }

    inner class GetVKeyTask(listener: ReaderJSONNetTaskListener?, key: String) : ReaderProtocolJSONTask(listener) {
        init {
            mUrl = OldServerUrl.Y2 + "key=" + key
        }
    }

}
