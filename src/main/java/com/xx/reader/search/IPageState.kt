package com.xx.reader.search

/**
 * Read-only flags a search page exposes for its loading, empty and error states.
 */
interface IPageState {
    val isLoading: Boolean
    val isEmpty: Boolean
    val hasError: Boolean
}
