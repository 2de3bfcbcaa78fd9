/*
 * Declares an object with no members.
 */
package com.xx.reader.utils

object LayerTypeUtils {

}
