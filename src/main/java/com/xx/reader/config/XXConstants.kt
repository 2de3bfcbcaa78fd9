/*
 * Declares XXConstants with a nested AppKey object that has no members.
 */
package com.xx.reader.config

object XXConstants {
    object AppKey
}
