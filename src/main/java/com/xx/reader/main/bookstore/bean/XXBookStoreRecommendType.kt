/*
 * Declares only an empty companion object and no members of its own.
 */
package com.xx.reader.main.bookstore.bean

class XXBookStoreRecommendType {
    companion object
}
