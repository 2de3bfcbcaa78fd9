/*
 * Turns a JSON array of tab objects into FreeTabInfo entries for the free channel. Each object
 * yields one tab carrying its page URL, title, string args, colors, icon URLs, time window and
 * full-screen flag. Entries that are not objects are skipped.
 */
package com.qq.reader.module.feed.subtab.free.handle

import com.qq.reader.module.feed.subtab.free.model.FreeTabInfo
import com.qq.reader.plugin.ColorMap
import com.xx.pay.R
import java.util.ArrayList
import java.util.HashMap
import kotlin.jvm.JvmStatic
import org.json.JSONArray

class FreeTabHandle {
    companion object {
        /**
         * Failures are contained at two levels. An error while reading args drops only the
         * remaining args of that tab, and any other error stops parsing but still returns the tabs
         * built so far. An empty array gives an empty list.
         */
        @JvmStatic
        fun parseTabs(jsonArray: JSONArray): ArrayList<FreeTabInfo> {
            val list = ArrayList<FreeTabInfo>()
            try {
                val length = jsonArray.length()
                if (length > 0) {
                    for (i in 0 until length) {
                        val jsonObject = jsonArray.optJSONObject(i)
                        if (jsonObject != null) {
                            val tabArgs: MutableMap<String, Any> = HashMap()
                            try {
                                // Every arg value is stored as a string through optString,
                                // whatever its JSON type.
                                if (jsonObject.has("args")) {
                                    val argsObject = jsonObject.optJSONObject("args")
                                    argsObject.keys().forEach {
                                        argsObject.optString(it).also { vaule: String? ->
                                            tabArgs[it] = vaule!!
                                        }
                                    }
                                }
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }

                            // A missing pageUrl gives an empty string, and a missing title gives a
                            // fixed default caption.
                            FreeTabInfo(
                                null,
                                jsonObject.optString("pageUrl"),
                                jsonObject.optString("title", "新手"),
                                tabArgs
                            )
                                .apply {
                                    // Both id and bindPid come from the same id field, defaulting
                                    // to "0"; bindPid later fills the itemId in tab statistics.
                                    id = jsonObject.optString("id", "0")
                                    bindPid = jsonObject.optString("id", "0")
                                    // Text colors are parsed with mode 0 and color-resource
                                    // fallbacks. The two background fields use mode 2 with
                                    // drawable fallbacks, and FreeH5FragmentForNet passes them on
                                    // without getColor.
                                    selfTxtColor = ColorMap.parseColor(
                                        jsonObject.optString("selfTxtColor"),
                                        R.color.common_color_blue500,
                                        0
                                    )
                                    otherTxtColor = ColorMap.parseColor(
                                        jsonObject.optString("otherTxtColor"),
                                        R.color.common_color_gray900,
                                        0
                                    )
                                    selfBgColor = ColorMap.parseColor(
                                        jsonObject.optString("selfBgColor"),
                                        R.drawable.translucent,
                                        2
                                    )
                                    slideSelfTxtColor = ColorMap.parseColor(
                                        jsonObject.optString("slideSelfTxtColor"),
                                        R.color.common_color_blue500,
                                        0
                                    )
                                    slideOtherTxtColor = ColorMap.parseColor(
                                        jsonObject.optString("slideOtherTxtColor"),
                                        R.color.common_color_gray900,
                                        0
                                    )
                                    slideSelfBgColor = ColorMap.parseColor(
                                        jsonObject.optString("slideSelfBgColor"),
                                        R.drawable.skin_gray0,
                                        2
                                    )
                                    // Icon URLs default to empty, and an empty or blank iconUrl
                                    // makes the tab strip show the text title instead.
                                    iconUrl = jsonObject.optString("iconUrl", "")
                                    iconNightUrl = jsonObject.optString("iconNightUrl", "")
                                    indicatorUrl = jsonObject.optString("indicatorIconUrl", "")
                                    indicatorNightUrl =
                                        jsonObject.optString("indicatorNightIconUrl", "")
                                    // A missing start or end time reads as 0.
                                    starTime = jsonObject.optLong("starTime", 0)
                                    endTime = jsonObject.optLong("endTime", 0)
                                    // Only the string "1" enables full-screen mode; since the
                                    // value is read through optString, a JSON number 1 also
                                    // counts.
                                    isFullScreenMode =
                                        "1" == jsonObject.optString("isFullScreenMode", "0")
                                }
                                .also(list::add)
                        }
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return list
        }
    }
}
