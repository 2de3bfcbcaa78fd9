/*
 * Groups nested classes, each with an empty companion object; no constants are declared in them
 * yet.
 */
package com.xx.reader.bookshelf.api

class BookShelfConstants {
    class BROADCAST {
        companion object
    }

    class MessageBus {
        companion object
    }

    companion object
}
