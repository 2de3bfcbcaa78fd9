/*
 * Serializable holder for a single day count, which stays zero until assigned.
 */
package com.xx.reader.bookstore.detail.data

import java.io.Serializable

class ChaseUpdate : Serializable
{
    var totalDay: Int = 0
}
