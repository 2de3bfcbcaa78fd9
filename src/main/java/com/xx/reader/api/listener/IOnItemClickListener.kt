package com.xx.reader.api.listener

/**
 * Called with the data of the list item that was clicked.
 */
interface IOnItemClickListener<T> {
    fun onItemClick(data: T?)
}
