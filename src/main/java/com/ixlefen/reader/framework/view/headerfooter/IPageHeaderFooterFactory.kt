/*
 * Builds IHeaderFooter instances for a Context, either generally, as a header or footer, or keyed
 * by an Int; every method may return null.
 */
package com.ixlefen.reader.framework.view.headerfooter

import android.content.Context

interface IPageHeaderFooterFactory {
    fun createHeaderFooter(context: Context, pageViewType: Int): IHeaderFooter?
    fun createHeader(context: Context): IHeaderFooter?
    fun createFooter(context: Context): IHeaderFooter?
    fun createHeaderFooterByType(context: Context, type: Int): IHeaderFooter?
}
