/*
 * Holds mutable reading settings in one object. They are seeded from ReaderConfig when the object
 * is first accessed, and later ReaderConfig changes are not copied in automatically.
 */
package com.xx.reader.read

import com.xx.reader.read.config.FlipMode
import com.xx.reader.read.config.ReaderConfig
import com.xx.reader.read.config.ReaderTheme

object ReadSettingHolder {
    var theme: ReaderTheme = ReaderConfig.readerTheme

    var enabled: Boolean = ReaderConfig.isAutoReadPlayAuthorWord()

    var pendingIndex = -1

    var flipMode: FlipMode = ReaderConfig.flipMode
}
