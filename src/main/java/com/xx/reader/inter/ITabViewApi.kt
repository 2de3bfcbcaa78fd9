/*
 * Declares the tab actions a tab view exposes: return to the previous tab, go to the recommend
 * tab, and set the tab view's visibility.
 */
package com.xx.reader.inter

interface ITabViewApi {
    fun backPreviousTab()
    fun goRecommendTab()
    fun setTabviewVisibility(visibility: Int)
}
