/*
 * Declares the three state queries a page answers: loading, empty and error.
 */
package com.xx.reader.search

interface IPageState {
    fun isLoading(): Boolean
    fun isEmpty(): Boolean
    fun hasError(): Boolean
}
