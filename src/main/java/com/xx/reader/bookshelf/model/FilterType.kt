/*
 * Describes one filter option: its filter kind, whether it is selected and a count. createDefault
 * gives the ALL option, selected, with a count of zero.
 */
package com.xx.reader.bookshelf.model

import com.xx.reader.bookshelf.EnumFilterType

class FilterType(val enumFilterType: EnumFilterType, var selected: Boolean, var count: Int) {
    companion object {
        fun createDefault(): FilterType {
            return FilterType(EnumFilterType.ALL, true, 0)
        }
    }

    /**
     * Compares all three fields, so the same filter kind with a different count or selection state
     * is not equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is FilterType) return false

        if (enumFilterType != other.enumFilterType) return false
        if (selected != other.selected) return false
        if (count != other.count) return false

        return true
    }

    override fun hashCode(): Int {
        var result = enumFilterType.hashCode()
        result = 31 * result + (if (selected) 1 else 0)
        result = 31 * result + count
        return result
    }

    override fun toString(): String {
        return "FilterType(enumFilterType=$enumFilterType, selected=$selected, count=$count)"
    }
}
