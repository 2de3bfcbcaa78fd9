/*
 * Serializable data class whose generated equality compares both the id and the keyword.
 */
package com.xx.reader.main.bookstore.bean

import java.io.Serializable

data class Tag(var id: Int, var keyword: String) : Serializable
