/*
 * Stores reading-theme data in the page_read_theme_dynamic_config preference file via KVStorage.
 * The theme list is kept as one raw string under a fixed key, and each theme as Gson JSON under a
 * key ending in its id. Missing keys read back as empty strings.
 */
package com.xx.reader.main.usercenter.decorate.readbackground.config

import com.google.gson.Gson
import com.xx.reader.main.usercenter.decorate.readbackground.theme.ThemeSaveData
import com.ixlefen.component.kvstorage.KVStorage

object ReadBackgroundThemeConfig : KVStorage(){

    fun getThemeList():String?{
        return getSharedPreferences("page_read_theme_dynamic_config").getString("key_read_theme_dynamic_list","")
    }

    fun getTheme(themeId:Int):String?{
        return getSharedPreferences("page_read_theme_dynamic_config").getString("key_read_theme_dynamic_theme_$themeId","")
    }

    /**
     * The id is a String here, yet "7" removes what saveTheme(7, ...) wrote because both build the
     * same key.
     */
    fun removeTheme(themeId:String){
        apply(getEditor("page_read_theme_dynamic_config").remove("key_read_theme_dynamic_theme_$themeId"))
    }

    fun saveThemeList(theme:String){
        apply(getEditor("page_read_theme_dynamic_config").putString("key_read_theme_dynamic_list",theme))
    }

    fun saveTheme(themeId:Int,themeData: ThemeSaveData){
        val json = Gson().toJson(themeData, ThemeSaveData::class.java)
        apply(getEditor("page_read_theme_dynamic_config").putString("key_read_theme_dynamic_theme_$themeId",json))
    }

}
