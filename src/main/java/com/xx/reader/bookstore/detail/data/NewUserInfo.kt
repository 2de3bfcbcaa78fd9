/*
 * Serializable pair of nullable title and subtitle strings, both null until set.
 */
package com.xx.reader.bookstore.detail.data

import java.io.Serializable

/**
 * 说明：新人专享的角标
 */
class NewUserInfo : Serializable
{
    var title: String? = null
    var subtitle: String? = null
}
