/*
 * Handles the response of the key-value request. It parses the body as JSON, and only when both
 * key and value are non-empty does it add them to the user-config JSON object and save the whole
 * object back, so previously stored keys stay. A failed connection stores nothing and just reports
 * a statistics event.
 */
package com.qq.reader.cservice.vkeys

import android.text.TextUtils

import com.qq.reader.appconfig.Config
import com.qq.reader.component.logger.Logger
import com.xx.reader.ReaderApplication
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolTask
import com.ixlefen.component.rdm.RDM

import org.json.JSONObject

internal class VKeyHandleGetValueListFormServerUpload1 : ReaderJSONNetTaskListener {
    override fun onConnectionRecieveData(readerTask: ReaderProtocolTask, response: String, size: Long) {
        Logger.d("com.qq.reader.cservice.vkeys.VKeyHandle", "Vkey : $response", false)
        // Throws JSONException if the body is not a JSON object, and nothing here catches it.
        val result = JSONObject(response)
        val key = result.optString("key")
        val value = result.optString("value")
        if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {

            val jsonObject = Config.UserConfig.e0()
            jsonObject.put(key, value)
            Logger.d("com.qq.reader.cservice.vkeys.VKeyHandle", "Vkey : $jsonObject", false)
            Config.UserConfig.y2(jsonObject)
        }
    }

    override fun onConnectionError(readerTask: ReaderProtocolTask, e: Exception) {
        RDM.stat("event_A256", null, ReaderApplication.getApplicationImp())
    }
}
