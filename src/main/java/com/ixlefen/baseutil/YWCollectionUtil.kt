package com.ixlefen.baseutil

object YWCollectionUtil {

    private val TAG: String = YWCollectionUtil::class.java.simpleName

    @JvmStatic
    fun <T> Collection<T>?.isNotEmpty(): Boolean {
        return this != null && !this.isEmpty()
    }

    @JvmStatic
    fun <T> Collection<T>?.isEmpty(): Boolean {
        return this == null || this.isEmpty()
    }

    /**
     * Returns null for a null list, a null index or any index outside [0, size).
     */
    inline fun <T> List<T>?.getOrNull(index: Int?): T? {
        return if (this==null || index == null || index < 0 || this.isEmpty() || this.size <= index) null else this[index]
    }

}
