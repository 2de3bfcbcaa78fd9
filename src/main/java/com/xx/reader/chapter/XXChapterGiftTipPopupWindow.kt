/*
 * Declares a popup window type that extends HookPopupWindow.
 */
package com.xx.reader.chapter

import com.qq.reader.statistics.hook.view.HookPopupWindow

class XXChapterGiftTipPopupWindow : HookPopupWindow() {
    companion object

}
