/*
 * Serializable response bean that holds a nullable list of inspiration choice strings.
 */
package com.xx.reader.virtualcharacter.bean

import java.io.Serializable

data class InspirationRespBean(
    var choiceList: List<String>?,
) : Serializable
