/*
 * Contract for a component that recomputes the page numbers it shows.
 */
package com.ixlefen.reader.framework.pageinfo.number

interface IPageNumberUpdater {

    fun refreshPageNumbers()
}
