/*
 * Singleton object that declares no members or behavior.
 */
package com.xx.reader.common

object YWViewUtils {
}
