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

    /**
     * The same checks called as YWCollectionUtil.isEmpty(collection), isNotEmpty(collection) and
     * getOrNull(list, index) from Kotlin. The JVM names differ from the extensions' static forms,
     * which Java calls under the plain names.
     */
    @JvmName("isEmptyOf")
    fun <T> isEmpty(collection: Collection<T>?): Boolean {
        return collection == null || collection.isEmpty()
    }

    @JvmName("isNotEmptyOf")
    fun <T> isNotEmpty(collection: Collection<T>?): Boolean {
        return collection != null && !collection.isEmpty()
    }

    @JvmName("getOrNullOf")
    fun <T> getOrNull(list: List<T>?, index: Int?): T? {
        return if (list == null || index == null || index < 0 || list.size <= index) null else list[index]
    }

}
