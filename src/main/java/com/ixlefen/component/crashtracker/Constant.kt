/*
 * Holds the file extension given to crash log files.
 */
package com.ixlefen.component.crashtracker

class Constant {
    companion object {
        const val SUFFIX = ".log"
    }

}
