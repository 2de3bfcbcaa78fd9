/*
 * Serializable data class wrapping one nullable new-user tab show value.
 */
package com.xx.reader.main.bookstore.bean

import com.xx.reader.newuser.data.XXNewUserTabShow
import java.io.Serializable

data class NewUserTabResponse(var showV201: XXNewUserTabShow?):Serializable
