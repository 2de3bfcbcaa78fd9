/*
 * Serializable pair of a nullable recommendation tag and words, both starting null.
 */
package com.xx.reader.main.bookstore.bean

import java.io.Serializable

class RecommendInfo: Serializable {
    var recTag: String? = null
    var recWords: String? = null
}
