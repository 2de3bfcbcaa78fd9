/*
 * Popup window type built on HookPopupWindow that adds only an empty companion.
 */
package com.xx.reader.read.ui.buypage

import com.qq.reader.statistics.hook.view.HookPopupWindow

class XXReaderAutoTipPopupWindow : HookPopupWindow() {
    companion object
}
