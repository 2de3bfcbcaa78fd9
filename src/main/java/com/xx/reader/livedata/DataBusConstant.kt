/*
 * Declares a class with an empty companion object and no members.
 */
package com.xx.reader.livedata

class DataBusConstant {
    companion object
}
