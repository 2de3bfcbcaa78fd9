/*
 * Interface extending YWReaderConstants.PageViewType that adds only an empty companion.
 */
package com.xx.reader.read.ui.commonpage

import com.ixlefen.reader.framework.constants.YWReaderConstants

interface PageViewTypeEx : YWReaderConstants.PageViewType {
    companion object
}
