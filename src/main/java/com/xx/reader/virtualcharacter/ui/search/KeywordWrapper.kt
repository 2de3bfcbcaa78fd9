/*
 * Carries a search keyword with an optional tag id between screens.
 */
package com.xx.reader.virtualcharacter.ui.search

import java.io.Serializable

data class KeywordWrapper(val keyword: String?, val tagId: String? = null) :
    Serializable
