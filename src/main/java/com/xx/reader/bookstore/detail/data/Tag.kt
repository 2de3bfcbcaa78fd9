/*
 * Serializable pair of a Long tag id, which defaults to zero, and a nullable tag name.
 */
package com.xx.reader.bookstore.detail.data

import java.io.Serializable

class Tag : Serializable
{
    var tagId: Long = 0
    var tagName: String? = null
}
