/*
 * Builds a JSON string holding tag_id and head_widget_id as string values; if a JSONException is
 * thrown, it is logged and whatever was already put is returned.
 */
package com.xx.reader.main.usercenter.decorate.avatardress.bean

import com.qq.reader.component.logger.Logger
import kotlin.jvm.JvmStatic
import org.json.JSONException
import org.json.JSONObject

object AvatarDressConstant {

    @JvmStatic
    fun buildDressJson(tagId : Int?, widgetId : Long?) : String {
        val jsonObject = JSONObject()
        try {
            // A null argument is stored as the text "null".
            jsonObject.put("tag_id", tagId.toString())
            jsonObject.put("head_widget_id", widgetId.toString())
        } catch (e: JSONException) {
            Logger.w("AvatarDressConstant", "composeX5 failed.")
        }
        return jsonObject.toString()
    }

}
