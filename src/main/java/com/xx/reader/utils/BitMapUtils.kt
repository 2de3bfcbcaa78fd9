/*
 * Holds only an empty companion object; the class has no members.
 */
package com.xx.reader.utils

class BitMapUtils {
    companion object
}
