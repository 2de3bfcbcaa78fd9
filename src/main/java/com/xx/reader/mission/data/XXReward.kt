/*
 * Holds one reward's display fields and a priority. The comparator orders rewards by ascending
 * priority. Equality covers every field except content, so two rewards that differ only in content
 * count as duplicates.
 */
package com.xx.reader.mission.data

class XXReward {
    var id: String = "-1"
    var title: String? = ""
    var subtitle: String? = ""
    var detail: String? = ""
    var extra: String? = ""
    var imageUrl: String? = ""

    /**
     * 优先级
     */
    var priority: Int = -1

    var content: String? = null

    companion object {
        /**
         * Sorting with this puts smaller priority values first, so priorities 3, 1, 2 sort to 1,
         * 2, 3.
         */
        val comparator = Comparator {
            o1: XXReward, o2: XXReward ->
            o1.priority - o2.priority
        }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is XXReward) return false

        if (this.id != other.id) return false
        if (this.title != other.title) return false
        if (this.subtitle != other.subtitle) return false
        if (this.detail != other.detail) return false
        if (this.extra != other.extra) return false
        if (this.imageUrl != other.imageUrl) return false
        if (this.priority != other.priority) return false

        return true

    }

    /**
     * Uses the same fields as equals, and null strings hash as 0, so equal rewards hash alike.
     */
    override fun hashCode(): Int {
        var hash = this.id.hashCode()
        hash = hash * 31 + (title?.hashCode() ?: 0)
        hash = hash * 31 + (subtitle?.hashCode() ?: 0)
        hash = hash * 31 + (detail?.hashCode() ?: 0)
        hash = hash * 31 + (extra?.hashCode() ?: 0)
        hash = hash * 31 + (imageUrl?.hashCode() ?: 0)
        hash = hash * 31 + this.priority

        return hash
    }
}
