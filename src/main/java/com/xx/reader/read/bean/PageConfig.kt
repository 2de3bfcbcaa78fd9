/*
 * Holds a page flip mode that starts as FlipMode.NONE.
 */
package com.xx.reader.read.bean

import com.xx.reader.read.config.FlipMode

class PageConfig {
    private var flipMode: FlipMode = FlipMode.NONE
}
