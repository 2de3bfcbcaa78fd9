/*
 * Declares a singleton object that holds no members at all.
 */
package com.xx.reader.api.constant

object Constant {

}
