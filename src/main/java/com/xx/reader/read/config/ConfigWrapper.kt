/*
 * Holds one reader setting update tagged by source; fields left null carry no value in that
 * update.
 */
package com.xx.reader.read.config

data class ConfigWrapper(

    //配置来源Tag
    val sourceTag: String,

    val pageConfig: PageConfig? = null,

    val readerTheme: ReaderTheme? = null,

    val keepScreenOn: Boolean? = null,

    val turnByVolBtn: Boolean? = null,

    val brightness: Float? = null,

    val isOneHandedMode: Boolean? = null,

)
