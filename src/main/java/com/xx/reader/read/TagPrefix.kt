/*
 * Holds the shared prefix for log tags.
 */
package com.xx.reader.read

object TagPrefix {
    val prefix = "Reader_"
}
