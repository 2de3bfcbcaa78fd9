/*
 * Model holding an optional type and the list of Marks that LocalItem renders.
 */
package com.xx.reader.search.model

import com.xx.reader.bookshelf.model.Mark
import com.xx.reader.common.IgnoreProguard

class LocalMatch : IgnoreProguard() {
    var type: String? = null
    var matchList: MutableList<Mark> = mutableListOf()
}
