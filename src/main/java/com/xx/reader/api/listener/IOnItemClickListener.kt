package com.xx.reader.api.listener

/**
 * Called with the item the user picked in a list (for example a chapter of the directory).
 */
interface IOnItemClickListener<T> {
    fun onItemClick(info: T?)
}
