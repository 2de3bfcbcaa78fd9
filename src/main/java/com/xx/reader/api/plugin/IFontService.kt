/*
 * A font plugin supplies its name and fetches its online font list asynchronously; the callback
 * may be null.
 */
package com.xx.reader.api.plugin

import com.xx.reader.api.listener.CommonCallback

interface IFontService {

    fun getName():String

    fun fetchOnlineFonts(callback: CommonCallback<List<OnlineFontInfo>>?)

}
