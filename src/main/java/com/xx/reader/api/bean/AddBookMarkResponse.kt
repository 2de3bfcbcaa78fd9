/*
 * Serializable wrapper whose bookmark stays null until a response fills it.
 */
package com.xx.reader.api.bean

import java.io.Serializable

class AddBookMarkResponse : Serializable{
    var bookmark : BookMarkModel? = null
}
